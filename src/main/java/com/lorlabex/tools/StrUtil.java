package com.lorlabex.tools;

import java.text.MessageFormat;

public final class StrUtil {

    /**
     * Fills {0}-style placeholders with the arguments as plain text (numbers are not grouped).
     */
    public static String formatStr(String pattern, Object... args) {
        Object[] texts = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        return MessageFormat.format(pattern.replace("'", "''"), texts);
    }
}
