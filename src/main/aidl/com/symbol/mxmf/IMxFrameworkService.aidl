package com.symbol.mxmf;

/**
 * The host framework's interface: the framework answers registrations through it, and each
 * plug-in's binder implements it to take the framework's requests.
 */
interface IMxFrameworkService {
    String processXML(String request);
    String processXmlRequest(String sRequest, in Map mapExtra);
}
