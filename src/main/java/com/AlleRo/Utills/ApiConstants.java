package com.AlleRo.Utills;

public class ApiConstants {

    // The wallet server. A setting (system property "alleRo.server") that points at this machine,
    // where stubs/ serves the replacement server.
    public static String BaseUrl = System.getProperty("alleRo.server", "http://127.0.0.1:8080/api");
    /**
     * Null until something assigns it; SignUp posts whatever it holds.
     */
    public static String deviceid;
    public static String mcode;
}
