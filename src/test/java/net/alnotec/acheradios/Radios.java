/*
 * Builds the Radio values that tests compare against what the app parses from the API server, one
 * method per fixture radio. Media and stream URLs are rooted at the running server's base, so they
 * match only while built from the same server. Each value is a new object, and tests compare by
 * equality, so every argument must equal the parsed field.
 */
package net.alnotec.acheradios;

import net.alnotec.acheradios.model.Radio;

import stubs.api.ApiServer;

/**
 * Radios of the API stand-in's data (stubs/api/data/radios.json), as the app parses them.
 */
public final class Radios {

    private Radios() {
    }

    /** 17 comments, a plain stream. */
    public static Radio capital(ApiServer api) {
        // Arguments in order: code, name, frequency, band, logo URL, site, phone, WhatsApp, stream
        // URL, address, slug, rating, comment count, city, categories.
        return new Radio(1, "Rádio Capital FM", "98,5", "FM", api.base() + "/media/logo.png", "https://capital-fm.example",
                "(81) 3000-0001", "(81) 99000-0001", api.base() + "/stream/capital-fm", "Avenida Central, 10", "capital-fm",
                4.1f, 17, "Olinda", "Notícias, Esportes");
    }

    /** An HLS stream, three comments. */
    public static Radio frevo(ApiServer api) {
        return new Radio(2, "Rádio Frevo FM", "101,3", "FM", api.base() + "/media/logo.png", "https://frevo-fm.example",
                "(81) 3000-0002", "(81) 99000-0002", api.base() + "/hls/frevo-fm/playlist.m3u8", "Avenida Central, 20", "frevo-fm",
                4.7f, 3, "Caruaru", "Música, Frevo");
    }

    /** No logo, no comments, no rating. */
    public static Radio maracatu(ApiServer api) {
        // The logo URL is the four-letter text "null", not a Java null; RadioActivityTest expects
        // the placeholder for this radio.
        return new Radio(3, "Rádio Maracatu FM", "96,1", "FM", "null", "https://maracatu-fm.example",
                "(81) 3000-0003", "(81) 99000-0003", api.base() + "/stream/maracatu-fm", "Avenida Central, 30", "maracatu-fm",
                0f, 0, "Petrolina", "Música");
    }

    /** Empty contact fields. */
    public static Radio litoral(ApiServer api) {
        // Empty site, phone, WhatsApp and address, together with a zero rating and count, are what
        // RadioActivityTest expects to be hidden.
        return new Radio(4, "Rádio Litoral FM", "89,9", "FM", api.base() + "/media/logo.png", "", "", "",
                api.base() + "/stream/litoral-fm", "", "litoral-fm", 0f, 0, "Garanhuns", "Pop");
    }
}
