/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): certificate types.
 */
package cn.org.bjca.signet.component.core.enums;

public enum CertType {
    ALL_CERT
}
