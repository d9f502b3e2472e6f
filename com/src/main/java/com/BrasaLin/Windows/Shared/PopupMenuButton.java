/*
 * Provides a button that opens a popup menu of plain items and named submenus when pressed, and
 * reports the chosen entry's text to a listener. Callers fill items and subMenus through addItem
 * and addSubItem, and showPopup builds a fresh JPopupMenu from them on every mousePressed. Each
 * menu entry routes its action back to actionPerformed, which forwards the entry's label to the
 * listener.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ButtonFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuButton extends JButton implements ActionListener,MouseListener{

	// Inner Classes
	public interface MenuItemListener{
		public void onItemSelected(PopupMenuButton button,String Item);
	}

	// Variables
	protected ArrayList<String>items;
	protected HashMap<String,ArrayList<String>>subMenus;
	/**
	 * Held weakly, so once the caller drops its own reference the listener can be collected and
	 * later selections are silently ignored.
	 */
	protected WeakReference<MenuItemListener>listener;

	// Protected Functions
	protected void showPopup(MouseEvent e){
		int z=TableScrollPane.modeCode();
		boolean finishJob=false;
		try{
			// Nothing is shown when there are neither plain items nor submenus.
			if((items.size()<(1))&&(subMenus.size()<(1))){return;}
			JPopupMenu popupMenu=new JPopupMenu();
			Iterator<String>it;
			// When modeCode returns zero, every plain item becomes a top-level entry in insertion
			// order, and then each submenu key below becomes a JMenu holding its items.
			for(it=this.items.iterator();it.hasNext();){
				String item=it.next();
				JMenuItem menuItem=new JMenuItem(item);
				menuItem.addActionListener(this);
				popupMenu.add(menuItem);
				if(z!=0){finishJob=true;break;}
			}
			if(!finishJob){
				// Submenus appear in HashMap key order, not in the order they were first added.
				it=subMenus.keySet().iterator();
			}
			subLoop: while(it.hasNext()){
				String sub=it.next();
				JMenu menu=new JMenu(sub);
				popupMenu.add(menu);
				ArrayList<String>subItems=subMenus.get(sub);
				if(z!=0){return;}
				for(Iterator<String>it2=subItems.iterator();it2.hasNext();){
					String itemSub=it2.next();
					JMenuItem menuItem=new JMenuItem(itemSub);
					menuItem.addActionListener(this);
					menu.add(menuItem);
					if(z!=0){continue subLoop;}
				}
				if(z!=0){break;}
			}
			// Positions the popup at the press point in the pressed component's coordinates.
			popupMenu.show(e.getComponent(),e.getX(),e.getY());
			popupMenu.setVisible(true);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	// Public Functions
	public PopupMenuButton(String iconPath,String toolTip,MenuItemListener listener){
		super();
		int z=TableScrollPane.modeCode();
		subMenus=new HashMap<String,ArrayList<String>>();
		items=new ArrayList<String>();
		try{
			if(iconPath!=null){
				ImageIcon image=ButtonFactory.loadIcon(iconPath);
				if(image!=null){
					setIcon(image);
					if(toolTip!=null){
						setToolTipText(toolTip);
						// When modeCode returns zero the label is always set to toolTip, whether
						// or not the icon loads.
						if(z==0){setText(toolTip);}
					}
				}else{setText(toolTip);}
				if(z==0){setText(toolTip);}
			}else{setText(toolTip);}
			addMouseListener(this);
			this.listener=new WeakReference<MenuItemListener>(listener);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Null or empty arguments are ignored. A submenu's list is created on its first item, and
	 * duplicate items are kept and shown twice.
	 */
	public void addSubItem(String sub,String item){
		try{
			if(item==null){return;}
			if(sub==null){return;}
			if((item.length()<(1))||(sub.length()<(1))){return;}
			if(!subMenus.containsKey(sub)){subMenus.put(sub,new ArrayList<String>());}
			subMenus.get(sub).add(item);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	public void addItem(String item){
		try{
			if(item==null){return;}
			if(item.length()<(1)){return;}
			this.items.add(item);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			if(e.getSource() instanceof JMenuItem){
				JMenuItem item=(JMenuItem)e.getSource();
				MenuItemListener l=listener.get();
				if(l!=null){
					// Only the label text is passed on, so identical labels in different submenus,
					// or in the top-level list, look the same to the listener.
					l.onItemSelected(this,item.getText());
				}
			}
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void mousePressed(MouseEvent e){
		try{
			showPopup(e);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void mouseClicked(MouseEvent e){}
	@Override
	public void mouseEntered(MouseEvent e){}
	@Override
	public void mouseExited(MouseEvent e){}
	@Override
	public void mouseReleased(MouseEvent e){}

}
