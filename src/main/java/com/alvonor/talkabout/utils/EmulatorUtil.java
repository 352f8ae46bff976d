/*
 * Reports whether the device looks like an emulator by reading three system properties through
 * reflection on the hidden SystemProperties class. Any one match returns true.
 */
package com.alvonor.talkabout.utils;

import java.lang.reflect.Method;

public class EmulatorUtil {

    // 获取属性方法（反射）
    private static String getSystemProperty(String name) throws Exception {
        Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
        Method getMethod = systemPropertyClazz.getMethod("get", String.class);
        // get is static, so the receiver argument is ignored.
        return (String) getMethod.invoke(systemPropertyClazz, name);
    }

    public static boolean isEmulator() {
        boolean checkProperty = false;
        try {
            String qemuProp = getSystemProperty("ro.hardware");
            if (qemuProp.contains("goldfish")) {
                checkProperty = true;
            }
            if (getSystemProperty("ro.kernel.qemu").length() > 0) {
                checkProperty = true;
            }
            if (getSystemProperty("ro.product.model").equals("sdk")) {
                checkProperty = true;
            }
        } catch (Exception ex) {
            // Any exception makes the result false, even one thrown after an earlier check has
            // matched.
            checkProperty = false;
        }
        return checkProperty;
    }

}
