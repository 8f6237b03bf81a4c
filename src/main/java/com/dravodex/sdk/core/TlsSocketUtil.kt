/*
 * Provides one process-wide TLSv1.2 socket factory, wrapped in TlsSocketFactory.
 */
package com.dravodex.sdk.core

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

internal class TlsSocketUtil {

    companion object {

        @Volatile private var sslSocketFactory: SSLSocketFactory? = null

        // Lazily creates the shared TLSv1.2 socket factory using double-checked locking.
        @JvmStatic
        fun getSocketFactory(): SSLSocketFactory = sslSocketFactory ?: synchronized(this) {
            sslSocketFactory ?: SSLContext.getInstance("TLSv1.2").also {
                // Null key managers, trust managers and random source select the platform
                // defaults.
                it.init(null, null, null)
                it.createSSLEngine()
            }.socketFactory.let(::TlsSocketFactory).also {
                sslSocketFactory = it
            }
        }
    }
}
