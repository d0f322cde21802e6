package com.obmetia.build.kotlin;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Stands in for AndroidComponentRegistrar: since Kotlin 1.8 that one first reports the error
 * "The Android extensions ('kotlin-android-extensions') compiler plugin is no longer supported"
 * (which fails the compilation) and then registers the very same synthetic-views extensions.
 * This registrar only does the second part. Compiled against the relocated (embeddable) compiler;
 * the shade step below un-relocates it together with the plugin.
 */
public final class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
}
