/*
 * Dagger factory that gets the SdkBus from SdkModule: get calls provideInstance, which calls
 * proxySdkBus, which calls the module's sdkBus method. The factory itself keeps no instance, so
 * each get builds a new bus.
 */
package com.lantelio.base;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkBus_SdkModule_SdkBusFactory implements Factory<SdkBus> {
    private final SdkBus.SdkModule module;

    public SdkBus_SdkModule_SdkBusFactory(SdkBus.SdkModule module) {
        this.module = module;
    }

    @Override
    public final SdkBus get() {
        return provideInstance(module);
    }

    public static SdkBus proxySdkBus(SdkBus.SdkModule instance) {
        // If sdkBus returns null, checkNotNull throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.sdkBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SdkBus_SdkModule_SdkBusFactory create(SdkBus.SdkModule module) {
        return new SdkBus_SdkModule_SdkBusFactory(module);
    }

    public static SdkBus provideInstance(SdkBus.SdkModule module) {
        return proxySdkBus(module);
    }
}
