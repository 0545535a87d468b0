package am.iunetworks.resourcecore.rest

/**
 * A branch's address. The library reads none of its fields, so none are declared.
 */
class Address
