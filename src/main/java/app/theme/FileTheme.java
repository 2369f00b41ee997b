/*
 * Serves a skin whose resources are plain files in a folder under
 * GallerySkinLoader.checkFetcher(), and builds the drawable, raw, xml, color and values folder
 * paths from the skin name. On top of ZipTheme it adds a brightness colour filter to the keyboard
 * background and an opacity to key backgrounds. When a portrait GIF background file exists, an
 * animated drawable replaces the keyboard background. The DynamicFeatureController made in the
 * constructor is prepared in load(), released in unload() and returned as the pause controller.
 */
package app.theme;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileTheme extends ZipTheme implements DynamicHost {
  private DynamicFeatureController animator;

  private Drawable gifDrawable;
  private Boolean gifAvailable;

  public FileTheme(Context context, String name) {
    super(context);
    // Example: name ocean gives <root>/ocean and basePath <root>/ocean/res/drawable, while
    // stateDir keeps the bare name for the config file name.
    this.name = GallerySkinLoader.checkFetcher() + "/" + name;
    basePath = this.name + '/' + "res" + '/' + "drawable";
    landscapeBasePath = this.name + '/' + "res" + '/' + "drawable-land";
    resourceDir = this.name + '/' + "res" + '/' + "raw";
    assetDir = this.name + '/' + "res" + '/' + "xml";
    colorDir = this.name + '/' + "res" + '/' + "color";
    themeDir = this.name + '/' + "res" + '/' + "values";
    stateDir = name;

    try {
      // A font failure is swallowed here; while typeface stays null, getTypeface() later retries
      // from the key_font setting.
      typeface = Typeface.createFromFile(resourceDir + "/font.otf");
    } catch (Exception exception) {
      if (TestConfig.testMode) exception.printStackTrace();
    }

    animator = new DynamicFeatureController(this);
  }

  @Override
  protected void initPaths() {
    // Looks for <xml dir>/skin_<name>_config.xml; without that file the method returns and
    // loadConfig is never called.
    File config = new File(assetDir, "/skin_" + stateDir + "_config.xml");
    if (!config.exists() || !config.isFile()) return;

    InputStream is = null;
    try {
      is = new FileInputStream(config);
      XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
      parser.setInput(is, "UTF-8");
      loadConfig(parser);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void load() {
    super.load();
    animator.prepare();
  }

  @Override
  public void unload() {
    super.unload();
    animator.release();
  }

  @Override
  public Drawable getDrawable(String module, String key) {
    Drawable d = super.getDrawable(module, key);
    if (d != null) {
      boolean isKeyboardBg = "keyboard".equals(module) && "background".equals(key);
      if (isKeyboardBg) {
        // Brightness is measured against 128 as neutral: 128 gives scale 1.0, 64 darkens to 0.5
        // and 192 brightens to 1.5.
        int brightness = getInt("keyboard", "key_background_brightness");
        if ("candidate".equals(module)) {
          if (brightness > 128) {
            brightness -= 128;
            brightness = 128 + brightness / 10;
          }
          scale = ((float) brightness) / (float) 128;
        } else if ("keyboard".equals(module)) {
          scale = ((float) brightness) / (float) 128;
        }
        colorMatrix.reset();
        // Only the red, green and blue channels are scaled; alpha is kept at 1.
        colorMatrix.setScale(scale, scale, scale, 1);
        d.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      } else if (key != null && "keyboard".equals(module) && key.contains("key_background")) {
        // Any other keyboard key whose name contains key_background gets its alpha from
        // key_background_opacity.
        maxAlpha = getInt("keyboard", "key_background_opacity");
        d.setAlpha(maxAlpha);
      }
    }

    return d;
  }

  @Override
  protected ResourceHolder<Drawable> findDrawableEntry(String module, String key) {
    switch (module) {
      case "keyboard":
        switch (key) {
          case "background":
            // A portrait GIF background takes precedence; if the GIF cannot be decoded, lookup
            // falls through to the normal drawable resources.
            if (isDynamicEnabled()) {
              Drawable drawable = getDrawable();
              if (drawable != null) {
                return new ResourceHolder<>(drawable);
              }
            }
            break;
          default:
            break;
        }
    }

    return super.findDrawableEntry(module, key);
  }

  @Override
  public Typeface getTypeface() {
    if (null == typeface) {
      String data = getString("keyboard", "key_font");
      if (TextUtils.isEmpty(data)) {
        return typeface;
      }

      String[] params = data.split(":");
      // Only the part before the first colon names the font, so a value like roboto:bold loads
      // roboto.ttf from the resource directory.
      String path = getResourceDir() + '/' + params[0] + ".ttf";
      try {
        typeface = Typeface.createFromFile(path);
      } catch (Exception exception) {
        if (TestConfig.testMode) {
          exception.printStackTrace();
        }
      }
    }
    return typeface;
  }

  @Override
  public boolean isDynamicEnabled() {
    // Computed once and cached, so the orientation seen on the first call decides GIF use for the
    // life of this object.
    if (null == gifAvailable) {
      boolean availableItem =
              FileSystemUtils.isFilePath(basePath + '/' + "dy_gif_background.gif");
      boolean orientation = isPortrait();
      gifAvailable = orientation && availableItem;
    }
    return gifAvailable;
  }

  @Override
  public Drawable getDrawable() {
    if (isDynamicEnabled()) {
      if (null == gifDrawable) {
        try {
          gifDrawable = new FitBitmapDrawable(
                  basePath + '/' + "dy_gif_background.gif");
        } catch (IOException e) {
          e.printStackTrace();
          // The cache stays empty so a later call retries the decode.
          gifDrawable = null;
        }
      }
      return gifDrawable;
    } else {
      return null;
    }
  }

  @Override
  public PauseController getController() {
    return animator;
  }
}
