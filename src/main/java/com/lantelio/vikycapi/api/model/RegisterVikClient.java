package com.lantelio.vikycapi.api.model;

/**
 * Request shape for the registerVIKClient endpoint, which nothing calls.
 */
public interface RegisterVikClient {

    /**
     * This has no fields, so Gson serialises it as an empty JSON object.
     */
    class Req {
    }
}
