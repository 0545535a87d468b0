/*
 * Holds four timeout values as longs; call defaults to 0, others to 10000.
 */
package am.iunetworks.resourcecore.rest

class TimeOutObj(val callTimeout : Long = 0,
                 val connectTimeout : Long = 10000,
                 val readTimeout : Long = 10000,
                 val writeTimeout : Long = 10000)
