package ir.melderel.billingclient;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int logo_type_color = 0x7f050077;
  }

  public static final class dimen {
    private dimen() {}

    public static int bottom_dialog_horizontal_margin = 0x7f060052;
  }

  public static final class drawable {
    private drawable() {}

    public static int button_bg = 0x7f07008d;
    public static int ic_logo_gradient = 0x7f0700b2;
    public static int payment_logo_type = 0x7f070153;
  }

  public static final class font {
    private font() {}

    public static int iransans = 0x7f080000;
  }

  public static final class id {
    private id() {}

    public static int btnInstall = 0x7f090083;
    public static int header_divider = 0x7f09011c;
    public static int layout = 0x7f090137;
    public static int logo = 0x7f090142;
    public static int logo_type = 0x7f090143;
    public static int text = 0x7f09021d;
  }

  public static final class layout {
    private layout() {}

    public static int activity = 0x7f0c001c;
    public static int dialog = 0x7f0c003e;
  }

  public static final class string {
    private string() {}

    public static int dialog_botton_text = 0x7f10005b;
    public static int dialog_text = 0x7f10005c;
    public static int error_browser_not_found = 0x7f10005e;
  }

  public static final class style {
    private style() {}

    public static int Theme_Transparent = 0x7f11027b;
  }
}
