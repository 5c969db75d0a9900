/*
 * Data holder for one section: a heading, a device name and id, and the section's brand list.
 * getChildItems returns that list.
 */
package com.dralanex.dralanex.wifiremote;

import java.util.List;

public class SmartBrandDeviceList implements SmartSectionItem
{
  String sectionText;
  private String device_name;
  private int device_id;

  public SmartBrandDeviceList(List<SmartBrand> brands, String device_name, int device_id, String sectionText)
  {
    this.brands = brands;
    this.device_name=device_name;
    this.device_id=device_id;
    this.sectionText = sectionText;
  }

  @Override
  public List<SmartBrand> getChildItems()
  {
    return this.brands;
  }



  public String getDevice_name() {
    return device_name;
  }

  public int getDevice_id() {
    return device_id;
  }

  public String getSectionText() {
    return sectionText;
  }


  /**
   * The list reference passed to the constructor is stored and returned as-is.
   */
  private List<SmartBrand> brands;

}
