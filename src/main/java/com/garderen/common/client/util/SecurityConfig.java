package com.garderen.common.client.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * SecurityConfig builds a VgnSocketFactory that encapsulates the security requirements of a
 * client socket. This wrapper class takes abstracted parameters from the developer and maps
 * them into Vignette's security API.
 */
public class SecurityConfig
{
    private String _configFile;
    private ISecurityConfigHelper mHelper = null;
    private VgnSocketFactory _socketFactory;

    /**
     * Creates the SecurityConfig with a VgnSocketFactory that requests neither
     * authentication nor encryption.
     */
     public SecurityConfig()
     {
        mHelper = null;

        _socketFactory = new VgnSocketFactory();
        _socketFactory.setWantAuthentication(false);
        _socketFactory.setWantEncryption(false);
     }

    /**
     * Creates the SecurityConfig which in turn contains a pre-configured VgnSocketFactory.
     * The properties are collected by calling the helper methods on a supplied 
     * ISecurityConfigHelper.
     * 
     * @param helper an implementation of ISecurityConfigHelper from which required 
     *                  properties may be collected.
     */
    public SecurityConfig(ISecurityConfigHelper helper) throws VSecurityException
    {
        mHelper = helper;
        _socketFactory = new VgnSocketFactory();
        String peerNames     = helper.getAllowedPeerNames();
        String caCertStr     = helper.getCACertificates();
        String clientCertStr = helper.getClientCertificate();
        String clientKeyStr  = helper.getClientKey();
        String clientKeyPassword = helper.getClientKeyPassword();

        if(peerNames != null && peerNames.length() > 0)
            setServerValues(peerNames);

        if (clientKeyStr != null && clientKeyStr.length() > 0
            && clientCertStr != null && clientCertStr.length() > 0)
            setClientKeyPair(clientKeyStr, clientCertStr, clientKeyPassword);
       
        if(caCertStr != null && caCertStr.length() > 0)
            setCACertificates(caCertStr);

        _socketFactory.setWantAuthentication(helper.getAuthenticateWhenClient());
        _socketFactory.setWantEncryption(helper.getEncryptWhenClient());
    }

    public VgnSocketFactory getSocketFactory()
    {
        return _socketFactory;
    }

    private void setCACertificates(String caCertStr) throws VSecurityException
    {
        Vector caCertList = new Vector();

        if(caCertStr == null)
            return; // nothing to do

        try
        {
            VCertificate caCert;
            ByteArrayInputStream stream = new ByteArrayInputStream(caCertStr.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // create an iterator over the certificates
            Collection certList = cf.generateCertificates(stream);
            Iterator it = certList.iterator();

            while(it.hasNext()) 
            {
                // create a VCertificate from each X509Certificate
                X509Certificate javaCert = (X509Certificate)it.next();
                caCert = new VCertificate(javaCert);

                // add the VCertificate to the list
                caCertList.addElement(caCert);
            }
            _socketFactory.addCACerts(caCertList);
        }
        catch(Exception e)
        {
            throw new VSecurityException(e.getMessage());
        }
    }

    private void setClientKeyPair(String clientKeyStr, String clientCertStr, String clientPassword) 
            throws VSecurityException
    {
        if(clientKeyStr != null && clientCertStr != null)
        {
            VPrivateKey clientKey = new VPrivateKey(clientKeyStr, clientPassword);
            ByteArrayInputStream stream = new ByteArrayInputStream(clientCertStr.getBytes());
            VCertificate clientCert = new VCertificate(stream);
            VKeyPair clientKeyPair = new VKeyPair(clientKey, clientCert);
            _socketFactory.setClientInfo(clientKeyPair);
        }        
    }

    private void setServerValues(String peerNames) throws VSecurityException
    {
        if(peerNames == null)
            return; // nothing to do

        Vector serverValues = new Vector();
        StringTokenizer st = new StringTokenizer(peerNames, ",");
        
        while(st.hasMoreTokens()) 
        {
            VServerValues serverValueSet;
            String peerName = st.nextToken();
            VDistName dName = new VDistName();
            dName.addValue("CN", peerName);
            serverValueSet = new VServerValues(peerName, dName);
            serverValues.addElement(serverValueSet);
        }

        _socketFactory.setServerValues(serverValues);
    }
}
