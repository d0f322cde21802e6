// Stand-in for DoKit's entry point, written for this project's callers (debugtool/DokitManager);
// not the library's code. The served dokitx AAR can't be linked here (its POM needs AARs no
// registry serves). build() keeps the custom kits and runs each kit's onAppInit, as the panel does
// at start-up; no floating panel is shown (kits() lists what the panel would).
package com.didichuxing.doraemonkit;

import android.app.Application;

import com.didichuxing.doraemonkit.kit.AbstractKit;

import java.util.ArrayList;
import java.util.List;

public class DoKit {

    private static final List<AbstractKit> KITS = new ArrayList<>();

    /** The tool entries the panel lists (a tap on one runs its onClickWithReturn with the current screen). */
    public static List<AbstractKit> kits() {
        synchronized (KITS) {
            return new ArrayList<>(KITS);
        }
    }

    public static class Builder {
        private final Application application;
        private String productId;
        private final List<AbstractKit> customKits = new ArrayList<>();

        public Builder(Application application) {
            this.application = application;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder customKits(List<AbstractKit> kits) {
            customKits.clear();
            if (kits != null) {
                customKits.addAll(kits);
            }
            return this;
        }

        public void build() {
            synchronized (KITS) {
                KITS.clear();
                KITS.addAll(customKits);
            }
            for (AbstractKit kit : customKits) {
                kit.onAppInit(application);
            }
        }
    }
}
