/*
 * Pairs a resource key with its data; stored maps hold these by key.
 */
package am.iunetworks.resourcecore.rest

class Resource<T>(val key: String, val data: T)
