/*
 * Exposes client authentication and encryption flags, plus strings for allowed peers, CA
 * certificates, and the client certificate and key.
 */
package com.garderen.common.client.util;

public interface ISecurityConfigHelper 
{
	abstract boolean getAuthenticateWhenClient();

	abstract boolean getEncryptWhenClient();

	abstract String getAllowedPeerNames();

	abstract String getCACertificates();

	abstract String getClientCertificate();

	abstract String getClientKey();

	abstract String getClientKeyPassword();
}
