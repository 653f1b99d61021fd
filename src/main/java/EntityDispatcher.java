/**
 * Refreshes a focus widget's first child to match its enabled and focused flags. Then, for event
 * -128 on kinds -3, -4, -5 and -18, it attaches the widget to the panel's focus bar or clears that
 * bar. dispatchEntity is the entry point: it picks the display update by kind and always passes
 * the widget on to dispatchSpecial. Each helper casts a fixed child index to the type it expects,
 * so the widget's children must be laid out as its kind implies.
 */
public final class EntityDispatcher {
  /**
   * Picks animation sequence 3 from the block accessor for an enabled, focused widget and 2
   * otherwise, then lays out the child message view with it.
   */
  private static void applyAnimation(FocusWidget focusWidget) {
    int sequenceID;
    if (focusWidget.enabled && focusWidget.focused) {
      sequenceID = 3;
    } else {
      sequenceID = 2;
    }
    BlockAccessor animation =
        ResourceAccess.getBlockAccessorAt(
            1867833, sequenceID);
    MessageView messageView = (MessageView) focusWidget.childAt(0);
    messageView.setLayout(animation);
  }

  /**
   * Shows the child sprite only while the widget is enabled.
   */
  private static void setActive(FocusWidget focusWidget) {
    SpriteItem spriteItem = (SpriteItem) focusWidget.childAt(0);
    if (focusWidget.enabled) {
      spriteItem.setVisible(true);
    } else {
      spriteItem.setVisible(false);
    }
  }

  /**
   * Slider frame is 1 when enabled and focused, 0 when enabled but unfocused, and 2 when disabled.
   */
  private static void applyOptionState(FocusWidget focusWidget) {
    SliderControl slider = (SliderControl) focusWidget.childAt(0);
    int value = 2;
    if (focusWidget.enabled) {
      if (focusWidget.focused) {
        value = 1;
      } else {
        value = 0;
      }
    }
    slider.setFrame(value);
  }

  /**
   * Handles event -128 for widget kinds -3, -4, -5 and -18;
   * flags 1 attaches the host's shared child, anything else detaches it.
   */
  private static void dispatchSpecial(
      Panel panel, FocusWidget focusWidget,
      int signature, int flags) {
    byte widgetKind = focusWidget.kind;
    if (signature == -128
        && (-3 == widgetKind || -5 == widgetKind
            || -4 == widgetKind || -18 == widgetKind)) {
      if (flags == 1) {
        // Attaching starts child 1's platform only for an enabled, focused -18 widget. Detaching
        // below resets and restarts child 2's platform whatever the flags.
        if (-18 == widgetKind && focusWidget.enabled
            && focusWidget.focused) {
          MovingPlatform platform =
              (MovingPlatform) focusWidget.childAt(1);
          if (platform.active) {
            platform.start();
          }
        }
        panel.focusBar.attach(focusWidget);
        return;
      }

      if (-18 == widgetKind) {
        MovingPlatform platform =
            (MovingPlatform) focusWidget.childAt(2);
        if (platform.active) {
          platform.reset();
          platform.restart();
        }
      }

      panel.focusBar.clear();
    }
  }

  /**
   * Updates a focus widget's display for its kind, then handles the event.
   */
  public static void dispatchEntity(
      Panel panel, Body widget,
      int signature, int flags) {
    // Bodies that are not FocusWidgets are ignored entirely.
    if (widget instanceof FocusWidget) {
      FocusWidget focusWidget = (FocusWidget) widget;
      byte widgetKind = focusWidget.kind;

      if (widgetKind == -1) {
        applyAnimation(focusWidget);
      } else if (-5 == widgetKind || -3 == widgetKind
          || -4 == widgetKind || -18 == widgetKind) {
        // 0xFB, 0xFD, 0xFC, 0xEE
        // (no synchronous display change)
      } else if (widgetKind == -7
          || widgetKind == -6) {
        setActive(focusWidget);
      } else if (widgetKind == -8
          || widgetKind == -9) {
        applyOptionState(focusWidget);
      }

      // Kinds with no branch above, for example -2, skip the display update but still reach this
      // call.
      dispatchSpecial(panel, focusWidget,
          signature, flags);
    }
  }
}
