/*
 * The balloon team panel (gui.BalloonPanel) for this package's builder widget, whose tooltips it sets.
 */
package com.qualevel.client.expedition;

import com.qualevel.client.gui.BalloonPanel;

public final class BuilderChildWidget extends BalloonPanel {

    BuilderChildWidget(int x, int y, ExpeditionBuilderWidget widget) {
        super(x, y, widget.getConfiguration(), widget::setPendingTooltip);
    }
}
