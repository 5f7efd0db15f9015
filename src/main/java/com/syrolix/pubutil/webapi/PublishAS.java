/*
 * Handles a form POST that publishes data of type "as" and can chain a PRF publish, then renders
 * result.vm with the outcome and the form's "bw" value. The caller must hold Publish:as, and every
 * form field is flattened to its first value before publishing.
 */
package com.syrolix.pubutil.webapi;

import com.syrolix.pubutil.core.PubUtil;
import com.syrolix.pubutil.security.PubutilAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.StreamingOutput;

/**
 * API entry point for publishing AS data
 */
@Path("api/publishAS")
public class PublishAS extends EndpointBase {

    public static final String PUB_TYPE = "as";
    public static final String PRF_CHECK_PARAM = "prfCheck";
    public static final String PRF_CHECK_VALUE = "publishPRF";

    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({MediaType.TEXT_HTML})
    public StreamingOutput publishAS(MultivaluedMap<String, String> form) {
        checkAllowed(PubutilAction.Publish, PUB_TYPE);
        Map<String, String> flatForm = new HashMap<>();
        for (String key : form.keySet()) {
            List<String> values = form.get(key);
            // A key with no values maps to an empty string, so later lookups see "" instead of
            // null.
            if (values.isEmpty()) {
                flatForm.put(key, "");
            } else {
                flatForm.put(key, values.get(0));
            }

        }

        boolean ok = PubUtil.get().publishAS(flatForm);
        // PRF publishing runs only when the AS publish succeeded and prfCheck equals publishPRF,
        // and its result then replaces ok.
        if (ok && PRF_CHECK_VALUE.equals( flatForm.get(PRF_CHECK_PARAM) )) {
            ok = PubUtil.get().publishPRF(flatForm);
        }

        return render("result.vm", "success", ok, "bw", flatForm.get("bw"));
    }

}
