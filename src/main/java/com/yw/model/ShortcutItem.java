/*
 * Describes one shortcut entry: a model number, command and config strings, a name, a picture
 * reference, and int request and type codes. Each accessor reads or writes one field, and all
 * fields are serializable types.
 */
package com.yw.model;

import java.io.Serializable;

public class ShortcutItem implements Serializable {
  /**
   * Model starts at 0, as do request and type, so an unset code reads 0.
   */
  private int Model=0;
  /**
   * command and config are kept as opaque strings.
   */
  private String command;
  private String config;
  private String name;
  private String pic;
  private int request;
  private int type;
  public String getCommand()
  {
    return this.command;
  }
  
  public String getConfig()
  {
    return this.config;
  }
  
  public int getModel()
  {
    return this.Model;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getPic()
  {
    return this.pic;
  }
  
  public int getRequest()
  {
    return this.request;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setCommand(String command)
  {
    this.command = command;
  }
  
  public void setConfig(String config)
  {
    this.config = config;
  }
  
  public void setModel(int model)
  {
    this.Model = model;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setPic(String pic)
  {
    this.pic = pic;
  }
  
  public void setRequest(int request)
  {
    this.request = request;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
}
