// Stand-in for Yandex AppMetrica (com.yandex.metrica.YandexMetrica): the served mobmetricalib 3.16.2
// needs installreferrer 1.1.2, which no registry here serves. AppMetrica is an outside analytics
// service: this stand-in sends and records nothing.
package com.yandex.metrica;

import android.content.Context;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }
}
