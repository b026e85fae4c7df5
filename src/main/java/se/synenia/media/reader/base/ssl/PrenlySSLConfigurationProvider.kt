package se.synenia.media.reader.base.ssl

import android.net.http.SslCertificate
import java.security.cert.X509Certificate

/**
 * The app's TLS settings: [sslData] holds the certificates that servers are pinned to, or is null
 * when the system's trust store alone decides.
 */
class PrenlySSLConfigurationProvider(val sslData: PrenlySSLData? = null)

/** Pinned certificates: a server certificate passes when it is one of them. */
class PrenlySSLData(private val certificates: List<X509Certificate>) {
    /**
     * Exact match only: a certificate that merely chains to a pinned one fails, and so does one
     * whose X509 form is unavailable.
     */
    fun validateSslCertificateChain(certificate: SslCertificate): Boolean = certificate.x509Certificate in certificates
}
