/*
 * Stand-in for the host device-management framework's service
 * (com.symbol.mxmf/com.symbol.mxmf.MxFrameworkService), which can't be had: it keeps the
 * registration request a plug-in sends it and answers with a plain reply.
 */
package com.symbol.mxmf;

import java.util.Map;

public class MxFrameworkServiceStandIn extends IMxFrameworkService.Stub {

    private String mRegistration;

    @Override
    public String processXML(String request) {
        return processXmlRequest(request, null);
    }

    @Override
    public String processXmlRequest(String sRequest, Map mapExtra) {
        mRegistration = sRequest;
        return "<wap-provisioningdoc/>";
    }

    /** @return the last registration received, or null */
    public String getRegistration() {
        return mRegistration;
    }
}
