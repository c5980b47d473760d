package together;

public final class R {

  private R() {}

  public static final class color {

    public static int together_icon_bg = 0x7f05006b;

    private color() {}
  }

  public static final class drawable {

    public static int together_icon_foreground = 0x7f070097;

    private drawable() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {

    public static int mapbox_public_token = 0x7f0e0093;
    public static int update_manifest_url = 0x7f0e00a9;

    private string() {}
  }

  public static final class xml {

    public static int update_paths = 0x7f110000;

    private xml() {}
  }
}
