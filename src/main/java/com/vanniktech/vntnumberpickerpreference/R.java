package com.vanniktech.vntnumberpickerpreference;

public final class R {
  private R() {}
  
  public static final class attr {
    /** 
		 Maximum value.
     */
    public static final int vnt_maxValue = 0x7f04021a;
    
    /** 
		 Minimum value.
     */
    public static final int vnt_minValue = 0x7f04021b;
    
    /** 
		 Is wrapping selector wheel.
     */
    public static final int vnt_setWrapSelectorWheel = 0x7f04021c;
    private attr() {}
  }
  
  public static final class string {
    public static final int define_vntnumberpickerpreference = 0x7f1000bb;
    
    public static final int library_vntnumberpickerpreference_author = 0x7f100111;
    
    public static final int library_vntnumberpickerpreference_isOpenSource = 0x7f100112;
    
    public static final int library_vntnumberpickerpreference_libraryDescription = 0x7f100113;
    
    public static final int library_vntnumberpickerpreference_libraryName = 0x7f100114;
    
    public static final int library_vntnumberpickerpreference_libraryVersion = 0x7f100115;
    
    public static final int library_vntnumberpickerpreference_libraryWebsite = 0x7f100116;
    
    public static final int library_vntnumberpickerpreference_licenseId = 0x7f100117;
    
    public static final int library_vntnumberpickerpreference_owner = 0x7f100118;
    
    public static final int library_vntnumberpickerpreference_repositoryLink = 0x7f100119;
    
    public static final int library_vntnumberpickerpreference_year = 0x7f10011a;
    private string() {}
  }
  
  public static final class styleable {
    /** 
		 Attributes that can be used with a VNTNumberPickerPreference.
		 
		 @see #VNTNumberPickerPreference_vnt_maxValue
		 @see #VNTNumberPickerPreference_vnt_minValue
		 @see #VNTNumberPickerPreference_vnt_setWrapSelectorWheel
     */
    public static final int[] VNTNumberPickerPreference = {
      0x7f04021a, 0x7f04021b, 0x7f04021c
    };
    /**
      <p>This symbol is the offset where the {@link com.vanniktech.vntnumberpickerpreference.R.attr#vnt_maxValue}
      attribute's value can be found in the {@link #VNTNumberPickerPreference} array.
  @attr name com.vanniktech.vntnumberpickerpreference:vnt_maxValue
    */
    public static final int VNTNumberPickerPreference_vnt_maxValue = 0;
    /**
      <p>This symbol is the offset where the {@link com.vanniktech.vntnumberpickerpreference.R.attr#vnt_minValue}
      attribute's value can be found in the {@link #VNTNumberPickerPreference} array.
  @attr name com.vanniktech.vntnumberpickerpreference:vnt_minValue
    */
    public static final int VNTNumberPickerPreference_vnt_minValue = 1;
    /**
      <p>This symbol is the offset where the {@link com.vanniktech.vntnumberpickerpreference.R.attr#vnt_setWrapSelectorWheel}
      attribute's value can be found in the {@link #VNTNumberPickerPreference} array.
  @attr name com.vanniktech.vntnumberpickerpreference:vnt_setWrapSelectorWheel
    */
    public static final int VNTNumberPickerPreference_vnt_setWrapSelectorWheel = 2;
    private styleable() {}
  }
}
