package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.GliSplitPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener{

  protected JMenu       menu = new JMenu(strings[1]);
  protected JMenuItem   menuItem;
  protected boolean     enabled = true;

  public GliMenu(JMenuBar menuBar){ // Constructor with the menu-bar to append menu(s) to.
    try{
      menuBar.add(menu);
      if(!enabled) menu.setEnabled(false);
      menuItem = createMenuItem(menu, strings[2]);
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }



  protected JMenuItem createMenuItem(JMenu menu, String item){ // Convenience function for adding a menu-item.

    JMenuItem menuItem = null;
    try{
      menuItem = new JMenuItem(item);
      menu.add(menuItem);
      menuItem.addActionListener(this);
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return null;
    }
    return menuItem;
  }



  public void actionPerformed(ActionEvent event) {

    IComponentManager componentManager = null;

    try{
      componentManager = SharedApplicationData.singleton().getComponentManager();
      if(event.getSource() != menuItem) return;
      componentManager.showComponent(GliSplitPanel.class.getName(), strings[0], strings[0], true);
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }



  private static int[] codes;

  public static void setCodes(int[] c) {
    codes = c;
  }

  public static int[] getCodes() {
    return codes;
  }

  static {
    setCodes(null);
  }

  private static final String[] strings = decodeStrings();

  private static String[] decodeStrings() { // Decodes the class's string table.
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0003';
    int pos = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; } else
    while(true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int xorKey = 42;
      for(int idx = 0; idx < chars.length; ++idx) {
        int mask;
        switch(idx % 7) {
          case 0:
            mask = 0x7e;
            break;
          case 1:
            mask = 0x1b;
            break;
          case 2:
            mask = 0x7a;
            break;
          case 3:
            mask = 0xb;
            break;
          case 4:
            mask = 0x2d;
            break;
          case 5:
            mask = 0x49;
            break;
          default:
            mask = 0x64;
            break;
        }
        chars[idx] = (char) (chars[idx] ^ (xorKey ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      return decoded;
    }
  }
}
