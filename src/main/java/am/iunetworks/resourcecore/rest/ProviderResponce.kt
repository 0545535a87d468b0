package am.iunetworks.resourcecore.rest

/**
 * The server's answer on every route, and the shape of the app's asset files:
 * {"okPayload": {"version": "...", "map": {"hy": [...], "en": [...], "ru": [...]}}}
 */
class ProviderResponce<T>(val okPayload: OkPayload<T>)

class OkPayload<T>(val version: String, val map: LanguageMap<T>)

/**
 * Only these three languages are read, so a locale outside them has no list here.
 */
class LanguageMap<T>(val hy: List<T>, val en: List<T>, val ru: List<T>)
