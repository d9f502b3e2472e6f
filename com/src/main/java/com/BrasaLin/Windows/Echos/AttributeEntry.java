/*
 * Wraps one XtParadigmSeisDataAttributeInfo and copies its values into fields once, in the
 * constructor, so the getters return those snapshot values. toString instead reads domain and
 * format from the wrapped info each time it is called. The static string table is built by the
 * class initializer before any constructor can run.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionHelper;

public class AttributeEntry
{
  /**
   * Kept so getInfo and toString can reach the source object; the other fields are copies taken
   * once, so later changes to info show up only through toString.
   */
  XtParadigmSeisDataAttributeInfo info;
  
  String name;
  String kind;
  String domain;
  String format;
  int first;
  int last;
  int step;
  int count;
  int flags;
  
  public AttributeEntry(XtParadigmSeisDataAttributeInfo _info)
  {
    String sEchoName = EchoSettings.getCurrent();
    info = _info;
    
    name = info.getName();
    kind = info.getKind();
    first = info.getFirst();
    last = info.getLast();
    domain = info.getDomain();
    format = info.getFormat();
    step = info.getStep();
    count = info.getCount();
    flags = info.getFlags();
    
    // domain comes from info.getDomain(), so a null domain throws NullPointerException here.
    if(domain.equals(strings[0]))
    {
      if(format.equals(strings[1]))
      {
        int matches = 0;
        matches++;
      }
    }
    if(sEchoName != null)
    {
      RefractionHelper.setStatus("");
    }
  }
  
  public XtParadigmSeisDataAttributeInfo getInfo()
  {
    return info;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getKind()
  {
    return kind;
  }
  
  public int getFirst()
  {
    return first;
  }
  
  public int getLast()
  {
    return last;
  }
  
  public String getDomain()
  {
    return domain;
  }
  
  public String getFormat()
  {
    return format;
  }
  
  public int getStep()
  {
    return step;
  }
  
  public int getCount()
  {
    return count;
  }
  
  public int getFlags()
  {
    return flags;
  }
  
  @Override
  public String toString()
  {
    // Uses info rather than the cached fields; a domain of TWT and a format of float give "TWT
    // float".
    String sReturn = info.getDomain() + " " + info.getFormat();
    String sEchoName = EchoSettings.getCurrent();
    if(RefractionHelper.getStatus() != null)
    {
      EchoSettings.setCurrent(sEchoName);
    }
    return sReturn;
  }
  
  // Decodes the string table
  private static final String[] strings;
  static{
    String[] strTemp = new String[2];
    int n = 0;
    String sKey = "";
    int sKeyLength = sKey.length();
    char nPad = 8;
    int i = -1;
    char c = 21;
    
    // With an empty key every slot becomes an empty string; otherwise the key is read as blocks,
    // each a run of nPad encoded chars followed by one char giving the next block's length.
    if (sKey.isEmpty()) { java.util.Arrays.fill(strTemp, ""); } else
    while(true)
    {
      i++;
      // With the initial nPad of 8, the first pass reads indices 0 to 7, then i += nPad lands on
      // index 8, whose char sets the next length, and the next pass starts at 9.
      String subKey = sKey.substring(i, i+nPad);
      char[] c1 = subKey.toCharArray();
      
      int nShift = c1.length;
      for(int j=0; j<nShift; j++) {
        int pad1;
        switch(j%7)
        {
          case 0: {
            pad1 = 4;
            break;
          }        
          case 1: {
            pad1 = 25;
            break;
          }
          case 2: {
            pad1 = 92;
            break;
          }
          case 3: {
            pad1 = 84;
            break;
          }
          case 4: {
            pad1 = 100;
            break;
          }
          case 5: {
            pad1 = 127;
            break;
          }
          default: {
            pad1 = 76;
            break;
          }
        }
        // Each char is XORed with c combined with a mask chosen by its position modulo 7, so the
        // masks repeat every seven chars.
        c1[j] = (char)(c1[j] ^ (c ^ pad1));
      }
      // Results fill strTemp in order; a third block would throw ArrayIndexOutOfBoundsException on
      // this two-slot array.
      strTemp[n++] = new String(c1).intern();
      
      i += nPad;
      if(i >= sKeyLength)
        break;
      nPad = sKey.charAt(i);
    }
    strings = strTemp;
  }
}
