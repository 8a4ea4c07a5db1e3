/*
 * Collects a context, a listener, a container and two ints into one PickerConfig created with 1,
 * using chained setters that each return the builder, and build hands that config to a new
 * ViewHolder.
 */
package app.builder;

import android.content.Context;
import android.view.ViewGroup;

import app.listener.ViewChangeListener;
import app.picker.PickerConfig;
import app.view.ViewHolder;

public class ViewBuilder {
    private PickerConfig config;

    public ViewBuilder(Context context, ViewChangeListener listener) {
        this.config = new PickerConfig(1);

        this.config.context = context;
        this.config.listener = listener;
    }

    public ViewHolder build() {
        // Each call passes this builder's same config object, so holders built from one builder
        // share it.
        return new ViewHolder(this.config);
    }

    public ViewBuilder setContainer(ViewGroup container) {
        this.config.container = container;
        return this;
    }

    public ViewBuilder setFlags(int flags) {
        // Stored as the initially selected option.
        this.config.selectedOption1 = flags;
        return this;
    }

    public ViewBuilder setDepth(int depth) {
        this.config.dividerColor = depth;
        return this;
    }
}
