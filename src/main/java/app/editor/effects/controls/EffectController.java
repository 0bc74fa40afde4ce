/*
 * Edits the effects of the host's edit session by copying first. Each change copies the current
 * session with EditCodec.copyText, changes the copy's rule list, and hands the copy to
 * host.applyEdit. The success callback invalidates the panel's tree. For effects that have
 * settings, it also selects the effect in the adjust drawer. Integer EFFECT_* ids are mapped to
 * EffectType values by switch statements, and find and contains scan a rule list for the first
 * rule of a given mode. With no session, the changing methods return without doing anything and
 * hasEffect answers false.
 */
package app.editor.effects.controls;

import app.core.ResultCallback;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;
import app.ui.toolbar.EditCodec;
import app.scene.Effect;
import app.scene.EffectType;
import app.scene.EditSession;

import java.util.List;

/**
 * Adds, removes and queries the effects of the FilterPanel's edit session.
 */
public class EffectController {
    /**
     * Integer effect ids that callers pass to toggleEffect, removeDefaultEffect,
     * removeEffectOfType and hasEffect. Each method's switch turns them into an EffectType, and an
     * id missing from a switch is ignored by that method.
     */
    public static final int EFFECT_BRIGHTNESS_CONTRAST = 1;
    public static final int EFFECT_GRAYSCALE = 2;
    public static final int EFFECT_THRESHOLD = 3;
    public static final int EFFECT_POSTERIZE = 4;
    public static final int EFFECT_INVERT = 5;
    public static final int EFFECT_COLOR_BALANCE = 6;
    public static final int EFFECT_TINT = 7;
    public static final int EFFECT_SEPIA = 8;
    public static final int EFFECT_BLUR = 9;
    public static final int EFFECT_MOTION_BLUR = 10;
    public static final int EFFECT_SHARPEN = 11;
    public static final int EFFECT_EMBOSS = 12;
    // Has no EffectType mapping in this class.
    public static final int EFFECT_UNMAPPED = 13;
    public static final int EFFECT_TEMPERATURE = 14;

    /*
     * Ordered list of effect ids; copyOrder() hands out a copy of it.
     */
    private static final int[] ORDER_IDS = {
            EFFECT_BRIGHTNESS_CONTRAST,
            EFFECT_GRAYSCALE,
            EFFECT_BLUR,
            EFFECT_INVERT,
            EFFECT_SHARPEN,
            EFFECT_COLOR_BALANCE,
            EFFECT_TEMPERATURE,
            EFFECT_THRESHOLD,
            EFFECT_POSTERIZE,
            EFFECT_SEPIA,
    };

    /**
     * The editor answers availability checks and shows the layer dialog, the panel is invalidated
     * after edits and supplies the adjust drawer, and the host provides and applies sessions.
     */
    private final DoodleEditor editor;
    private final FilterPanel panel;
    private final FilterPanel.EffectHost host;

    /**
     * Package-private; FilterPanel builds it with itself as the panel and passes on the same host
     * it was given.
     */
    EffectController(DoodleEditor editor, FilterPanel panel, FilterPanel.EffectHost host) {
        this.editor = editor;
        this.panel = panel;
        this.host = host;
    }

    /**
     * Looked up on each call instead of stored, because FilterPanel creates this controller before
     * it creates its adjust drawer, so the drawer would still be null during construction.
     */
    private EffectControlsView getAdjustDrawer() {
        return panel.getAdjustDrawer();
    }

    /**
     * Compares modes with ==, which works because EffectType values are enum constants; an empty
     * list gives false.
     */
    static boolean contains(List<Effect> effects, EffectType type) {
        for (Effect e: effects) {
            if (e.mode == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first rule whose mode matches, or null when none does, so callers change at most
     * one rule per call.
     */
    static Effect find(List<Effect> effects, EffectType type) {
        for (Effect e: effects) {
            if (e.mode == type) {
                return e;
            }
        }
        return null;
    }

    /**
     * Cloning keeps callers from reordering the shared static array.
     */
    static final int[] copyOrder() {
        return ORDER_IDS.clone();
    }

    /**
     * An id is unsupported when the editor reports it unavailable; toggleEffect then opens the
     * layer dialog instead of editing.
     */
    private boolean isUnsupported(int id) {
        return !editor.isEffectAvailable(id);
    }

    /**
     * Remove a default effect if its application is a null operation. We do this
     * for brightness/contrast, color balance, and temperature.
     */
    void removeDefaultEffect(int id) {
        // With no current session there is nothing to inspect, so the method returns quietly.
        EditSession session = host.getSession();
        if (session == null) {
            return;
        }
        // Only the copy is changed; the live session is left as it is, and the copy goes to
        // applyEdit only when a rule is actually removed.
        EditSession newSession = EditCodec.copyText(session);
        List<Effect> effects = newSession.getRules();
        switch (id) {
            case EffectController.EFFECT_BRIGHTNESS_CONTRAST: {
                Effect effect = find(effects, EffectType.BRIGHTNESS_CONTRAST);
                // A brightness/contrast rule counts as doing nothing only when spacing and padding
                // are both 0; for example spacing 0 with padding 0.1 keeps the rule and applies no
                // edit.
                if (effect != null && effect.spacing == 0 && effect.padding == 0) {
                    effects.remove(effect);
                    // Unlike the other edits in this class, this one passes the panel rather than
                    // the controller as applyEdit's cutoff argument.
                    host.applyEdit(newSession, panel, new ResultCallback<CachedImage>() {
                        @Override
                        public void onFailure(int status, String errorMessage) {
                        }

                        @Override
                        public void onSuccess(CachedImage value) {
                            panel.invalidateTree();
                        }
                    });
                }
                // Each case returns, and any id other than these three falls out of the switch
                // without an edit.
                return;
            }

            case EffectController.EFFECT_COLOR_BALANCE: {
                Effect effect = find(effects, EffectType.COLOR_BALANCE);
                // Color balance must also have a radius of 0 before it counts as doing nothing.
                if (effect != null && effect.spacing == 0 && effect.padding == 0 && effect.radius == 0) {
                    effects.remove(effect);
                    host.applyEdit(newSession, panel, new ResultCallback<CachedImage>() {
                        @Override
                        public void onFailure(int status, String errorMessage) {
                        }

                        @Override
                        public void onSuccess(CachedImage value) {
                            panel.invalidateTree();
                        }
                    });
                }
                return;
            }

            case EffectController.EFFECT_TEMPERATURE: {
                Effect effect = find(effects, EffectType.TEMPERATURE);
                // Temperature is judged on spacing alone; its other fields are not checked.
                if (effect != null && effect.spacing == 0) {
                    effects.remove(effect);
                    host.applyEdit(newSession, panel, new ResultCallback<CachedImage>() {
                        @Override
                        public void onFailure(int status, String errorMessage) {
                        }

                        @Override
                        public void onSuccess(CachedImage value) {
                            panel.invalidateTree();
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Removes the first rule of the given type from a copy of the session; if no such rule exists,
     * no edit is applied.
     */
    void removeEffect(EffectType type) {
        EditSession session = host.getSession();
        if (session == null) {
            return;
        }
        EditSession newSession = EditCodec.copyText(session);
        List<Effect> effects = newSession.getRules();
        Effect effect = find(effects, type);
        if (effect != null) {
            effects.remove(effect);
            // The cache value is computed from the copy after the removal, so it reflects the
            // shortened rule list; computing it earlier would describe the old list.
            newSession.cache = EditCodec.hashTextSpan(newSession);
            host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                @Override
                public void onFailure(int status, String errorMessage) {
                }

                @Override
                public void onSuccess(CachedImage value) {
                    panel.invalidateTree();
                }
            });
            // Invalidates right away as well as in the success callback, so the tree is redrawn
            // even before the edit finishes or if it fails.
            panel.invalidateTree();
        }
    }

    /**
     * Apply the given effect, which is one of the EffectController.EFFECT_* values.
     * Grayscale, invert and sharpen are toggled on or off. The other effects are
     * added with default settings if not yet present and are then selected in the
     * adjust drawer.
     */
    void toggleEffect(final int effectId) {
        // If effect is not supported, hand over to the editor and exit
        if (isUnsupported(effectId)) {
            // Hands over to the editor's layer dialog and makes no change to the session.
            editor.showLayerDialog();
            return;
        }
        // Checked after the availability test, so an unavailable effect opens the dialog even when
        // there is no session.
        EditSession session =  host.getSession();
        if (session == null) {
            return;
        }
        // Clone the current state
        EditSession newSession = EditCodec.copyText(session);
        // From here each case edits this copy's rule list; the live session is not touched.
        List<Effect> effects = newSession.getRules();
        // Update that state
        switch (effectId) {
            // If brightness/contrast is missing it is added with the Effect constructor's
            // defaults; if it is present it is kept unchanged and only reselected after the edit.
            case EffectController.EFFECT_BRIGHTNESS_CONTRAST: {
                Effect e = find(effects, EffectType.BRIGHTNESS_CONTRAST);
                if (e == null) {
                    e = new Effect(EffectType.BRIGHTNESS_CONTRAST);
                    effects.add(e);
                }
                // Recomputed after the add, so the cache value covers the rule just added.
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        // Runs only after a successful apply, so on failure the drawer's selection
                        // is left as it was.
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            // Grayscale is a plain on/off toggle: an existing rule is removed, a missing one is
            // added, and the drawer is not opened.
            case EffectController.EFFECT_GRAYSCALE: {
                Effect e = find(effects, EffectType.GRAYSCALE);
                if (e == null) {
                    e = new Effect(EffectType.GRAYSCALE);
                    effects.add(e);
                } else {
                    effects.remove(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                    }
                });
                // Breaks instead of returning, so the panel is also invalidated immediately after
                // the switch.
                break;
            }

            case EffectController.EFFECT_THRESHOLD: {
                Effect e = find(effects, EffectType.THRESHOLD);
                if (e == null) {
                    e = new Effect(EffectType.THRESHOLD);
                    // A new threshold rule starts with spacing 127 and these fixed lineCount and
                    // columns values; an existing rule keeps whatever values it already has.
                    e.spacing = 127;
                    e.lineCount = 0xFF000000;
                    e.columns = 0xFFFFFFFF;
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            case EffectController.EFFECT_POSTERIZE: {
                Effect e = find(effects, EffectType.POSTERIZE);
                if (e == null) {
                    e = new Effect(EffectType.POSTERIZE);
                    // A new posterize rule starts with lineCount 64.
                    e.lineCount = 64;
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            // Invert toggles on and off the same way grayscale does.
            case EffectController.EFFECT_INVERT: {
                Effect e = find(effects, EffectType.INVERT);
                if (e == null) {
                    e = new Effect(EffectType.INVERT);
                    effects.add(e);
                } else {
                    effects.remove(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                    }
                });
                break;
            }

            case EffectController.EFFECT_COLOR_BALANCE: {
                Effect e = find(effects, EffectType.COLOR_BALANCE);
                if (e == null) {
                    e = new Effect(EffectType.COLOR_BALANCE);
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            case EffectController.EFFECT_SEPIA: {
                Effect e = find(effects, EffectType.SEPIA);
                if (e == null) {
                    e = new Effect(EffectType.SEPIA);
                    // A new sepia rule starts with spacing and padding of 0.2.
                    e.spacing = 0.2f;
                    e.padding = 0.2f;
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            case EffectController.EFFECT_BLUR: {
                Effect e = find(effects, EffectType.BLUR);
                if (e == null) {
                    e = new Effect(EffectType.BLUR);
                    // A new blur rule starts with spacing 5.0.
                    e.spacing = 5.0f;
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            // Sharpen toggles on and off the same way grayscale does.
            case EffectController.EFFECT_SHARPEN: {
                Effect e = find(effects, EffectType.SHARPEN);
                if (e == null) {
                    e = new Effect(EffectType.SHARPEN);
                    effects.add(e);
                } else {
                    effects.remove(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                    }
                });
                break;
            }

            case EffectController.EFFECT_TEMPERATURE: {
                Effect e = find(effects, EffectType.TEMPERATURE);
                if (e == null) {
                    e = new Effect(EffectType.TEMPERATURE);
                    effects.add(e);
                }
                newSession.cache = EditCodec.hashTextSpan(newSession);
                host.applyEdit(newSession, this, new ResultCallback<CachedImage>() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(CachedImage value) {
                        panel.invalidateTree();
                        getAdjustDrawer().selectEffect(effectId);
                    }
                });
                return;
            }

            // Available ids with no case here, such as EFFECT_TINT or EFFECT_MOTION_BLUR, return
            // without applying an edit.
            default:
                return;
        }
        // Reached only by the grayscale, invert and sharpen cases, so for them the tree is
        // invalidated immediately and again after a successful apply.
        panel.invalidateTree();
    }

    /**
     * Remove the given effect, which can be one of the EFFECT_* values.
     */
    void removeEffectOfType(int id) {
        // Maps the id to its EffectType and then delegates to removeEffect; ids the switch does
        // not list, such as EFFECT_UNMAPPED, return with no change.
        EffectType type;
        switch (id) {
            case EffectController.EFFECT_BRIGHTNESS_CONTRAST:
                type = EffectType.BRIGHTNESS_CONTRAST; break;

            case EffectController.EFFECT_GRAYSCALE:
                type = EffectType.GRAYSCALE; break;

            case EffectController.EFFECT_THRESHOLD:
                type = EffectType.THRESHOLD; break;

            case EffectController.EFFECT_POSTERIZE:
                type = EffectType.POSTERIZE; break;

            case EffectController.EFFECT_INVERT:
                type = EffectType.INVERT; break;

            case EffectController.EFFECT_COLOR_BALANCE:
                type = EffectType.COLOR_BALANCE; break;

            case EffectController.EFFECT_TINT:
                type = EffectType.TINT; break;

            case EffectController.EFFECT_SEPIA:
                type = EffectType.SEPIA; break;

            case EffectController.EFFECT_BLUR:
                type = EffectType.BLUR; break;

            case EffectController.EFFECT_SHARPEN:
                type = EffectType.SHARPEN; break;

            case EffectController.EFFECT_EMBOSS:
                type = EffectType.EMBOSS; break;

            case EffectController.EFFECT_TEMPERATURE:
                type = EffectType.TEMPERATURE; break;

            default:
                return;
        }
        removeEffect(type);
    }

    /**
     * Returns whether an effect of the given ID is active (a match for one
     * of the EFFECT_* values).
     */
    boolean hasEffect(int id) {
        // Reads the live session directly because nothing is changed; without a session or without
        // rules the answer is false before any mapping.
        EditSession session = host.getSession();
        if (session == null || !session.hasRules()) {
            return false;
        }
        List<Effect> effects = session.getRules();
        EffectType type;
        switch (id) {
            case EffectController.EFFECT_BRIGHTNESS_CONTRAST:
                type = EffectType.BRIGHTNESS_CONTRAST; break;

            case EffectController.EFFECT_GRAYSCALE:
                type = EffectType.GRAYSCALE; break;

            case EffectController.EFFECT_THRESHOLD:
                type = EffectType.THRESHOLD; break;

            case EffectController.EFFECT_POSTERIZE:
                type = EffectType.POSTERIZE; break;

            case EffectController.EFFECT_INVERT:
                type = EffectType.INVERT; break;

            case EffectController.EFFECT_COLOR_BALANCE:
                type = EffectType.COLOR_BALANCE; break;

            case EffectController.EFFECT_TINT:
                type = EffectType.TINT; break;

            case EffectController.EFFECT_SEPIA:
                type = EffectType.SEPIA; break;

            case EffectController.EFFECT_BLUR:
                type = EffectType.BLUR; break;

            case EffectController.EFFECT_MOTION_BLUR:
                type = EffectType.MOTION_BLUR; break;

            case EffectController.EFFECT_SHARPEN:
                type = EffectType.SHARPEN; break;

            case EffectController.EFFECT_EMBOSS:
                type = EffectType.EMBOSS; break;

            case EffectController.EFFECT_TEMPERATURE:
                type = EffectType.TEMPERATURE; break;

            default:
                return false;
        }
        // True if any rule in the list has the mapped mode; ids the switch does not list return
        // false at the default case.
        return contains(effects, type);
    }
}
