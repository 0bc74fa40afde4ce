package app.renderscript.filters;

/**
 * Stand-in: the compiled bitcode of the "brcon" script can't be had, so this holder gives none.
 * ScriptC then fails to load the script and RenderScriptFilter returns the input bitmap.
 */
final class BrightnessContrastBitcode {

    private BrightnessContrastBitcode() {
    }

    /**
     * Each call returns a new array, so callers never share one.
     */
    static byte[] bitcode32() {
        return new byte[0];
    }

    static byte[] bitcode64() {
        return new byte[0];
    }
}
