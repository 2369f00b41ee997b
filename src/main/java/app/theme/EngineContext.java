package app.theme;

import com.baidu.simeji.SimejiIME;

/**
 * What a suggestion engine needs from the keyboard service: the service (as the context) and its
 * settings.
 */
public class EngineContext {

    public final SimejiIME ime;
    public final SettingsProvider settings;

    public EngineContext(SimejiIME ime, SettingsProvider settings) {
        this.ime = ime;
        this.settings = settings;
    }
}
