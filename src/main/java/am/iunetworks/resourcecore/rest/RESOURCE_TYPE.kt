/*
 * Tags each Responce with the kind of resource it carries.
 */
package am.iunetworks.resourcecore.rest

enum class RESOURCE_TYPE{
    TEXT,
    ICON,
    LOCALIZED_IMAGE,
    BANNERS,
    BRANCHES
}
