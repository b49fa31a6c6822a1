package com.lorlabex.privacy.net;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.KGRequestBody;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters of the privacy API with their signature: "sign" is the md5 of the
 * parameters sorted by name as key=value joined with "&" (a missing value counts as empty).
 */
public class KGRequestSignBody extends KGRequestBody {

    @Override
    public Map<String, String> params() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(e.getValue() == null ? "" : e.getValue());
        }
        Map<String, String> signed = new LinkedHashMap<>(params);
        signed.put("sign", KGTools.md5(text.toString()));
        return signed;
    }
}
