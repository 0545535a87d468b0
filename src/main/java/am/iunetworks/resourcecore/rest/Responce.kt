/*
 * Pairs a resource type with per-language items; data may be null.
 */
package am.iunetworks.resourcecore.rest

data class Responce<T>(val resourceType : RESOURCE_TYPE, var data : List<OneItemByLanguage<T>>?)
