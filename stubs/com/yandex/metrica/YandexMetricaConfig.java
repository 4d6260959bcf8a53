// Stand-in for Yandex AppMetrica's YandexMetricaConfig: the served mobmetricalib 3.16.2 needs
// installreferrer 1.1.2, which no registry here serves. Nothing reads an activation's settings here.
package com.yandex.metrica;

public class YandexMetricaConfig {

    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {

        Builder() {
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
