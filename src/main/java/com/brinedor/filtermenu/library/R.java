package com.brinedor.filtermenu.library;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int fm_centerBottom = 2130968810;

    public static final int fm_centerHorizontal = 2130968811;

    public static final int fm_centerLeft = 2130968812;

    public static final int fm_centerRight = 2130968813;

    public static final int fm_centerTop = 2130968814;

    public static final int fm_centerVertical = 2130968815;

    public static final int fm_collapsedRadius = 2130968816;

    public static final int fm_expandedRadius = 2130968817;

    public static final int fm_primaryColor = 2130968818;

    public static final int fm_primaryDarkColor = 2130968819;

    public static final int fm_sweepAngle = 2130968820;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int bg_circle_pressed = 2131230818;

    public static final int bg_menu_item = 2131230819;

    public static final int ic_cancel = 2131230900;
  }

  public static final class layout {
    private layout() {
    }

    public static final int menu_item = 2131492947;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] FilterMenuLayout = {
        2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818,
        2130968819, 2130968820, };

    public static final int FilterMenuLayout_fm_centerBottom = 0;

    public static final int FilterMenuLayout_fm_centerHorizontal = 0x00000001;

    public static final int FilterMenuLayout_fm_centerLeft = 0x00000002;

    public static final int FilterMenuLayout_fm_centerRight = 0x00000003;

    public static final int FilterMenuLayout_fm_centerTop = 0x00000004;

    public static final int FilterMenuLayout_fm_centerVertical = 0x00000005;

    public static final int FilterMenuLayout_fm_collapsedRadius = 0x00000006;

    public static final int FilterMenuLayout_fm_expandedRadius = 0x00000007;

    public static final int FilterMenuLayout_fm_primaryColor = 0x00000008;

    public static final int FilterMenuLayout_fm_primaryDarkColor = 0x00000009;

    public static final int FilterMenuLayout_fm_sweepAngle = 0x0000000a;
  }
}
