/*
 * Builds a horizontal split pane with a tabbed control panel on the left and a plot panel on the
 * right, for picking a refraction project, browsing its layers and starting HybridGliAction runs.
 * Project, layer and run state all live in the HybridGliSettings held by the RefractionHelper
 * singleton, so the pane mostly reads and writes through that shared object. Choosing a directory
 * switches the project and reloads the layer list, and choosing a layer, ticking a checkbox or
 * pressing redraw repaints the plot from the selected layer plus any enabled overlays. Every
 * handler catches its own exceptions and passes them to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSettings;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class HybridGliSetupPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener 
{
protected ComboStringListWrapper directoryList;
protected JButton newProjectButton,runButton,refreshButton;
protected PlotPanel mapPanel;
protected ComboStringListWrapper layerList;
protected JButton layerRefreshButton;
protected JCheckBox gridCheckBox=new JCheckBox(texts[6]);
protected JCheckBox contourCheckBox=new JCheckBox(texts[13]);
protected JButton redrawButton;
/**
 * Shown as the second tab next to the control panel.
 */
protected ModelAttribute infoPanel=new ModelAttribute();
/**
 * Created on the first new-project request and reused by later ones.
 */
protected InputFormDialog inputDialog;

//constructor
public HybridGliSetupPane()
{
super(JSplitPane.HORIZONTAL_SPLIT);


// The tabbed pane must be built first, because createControlPanel creates directoryList and
// layerList, which the refresh calls below fill.
try
{
//create left panel
setLeftComponent(createTabbedPane());

//create right panel
setRightComponent(createMapPanel());

refreshDirectoryList();

//read existing settings
RefractionHelper rfLib=RefractionHelper.singleton();
// The directory list is filled before this call, so the project name stored in the settings can be
// matched against the subdirectory names.
directoryList.setPreferredSelected(rfLib.getHybridGliSettings().getProjectName());

refreshLayerList();
}
catch (Exception e){ExceptionMonitor.add(e);}
}
//======================================================================
protected JComponent createTabbedPane()
{
try
{
JTabbedPane tabs=new JTabbedPane();
tabs.addTab(texts[14],createControlPanel());
tabs.addTab(texts[8],infoPanel);
return tabs;
}
catch (Exception e){ExceptionMonitor.add(e);return null;}
}
protected JComponent createControlPanel()
{

try
{
LinearLayoutWidget panel=LinearLayoutWidget.vert(3,null);
//directories
LinearLayoutWidget panel2=panel.createVertical(0,texts[3],0);
// The pane listens to both combo lists through GenericObjectListener, so selection changes arrive
// in handleGenericObjectListener rather than actionPerformed.
directoryList=new ComboStringListWrapper();
panel2.addComponent(directoryList,0);
directoryList.listener().addListener(this);
runButton=panel2.createButton(texts[22],this,0);
refreshButton=panel2.createButton(texts[15],this,0);
newProjectButton=panel2.createButton(texts[16],this,0);


panel2=panel.createVertical(0,texts[0],0);
layerList=new ComboStringListWrapper();
panel2.addHorzPair(new JLabel(texts[10]),0,layerList,10);
layerList.listener().addListener(this);
layerRefreshButton=panel2.createButton(texts[4],this,0);
panel2.addHorzPair(gridCheckBox,10,contourCheckBox,10);
gridCheckBox.addActionListener(this);
contourCheckBox.addActionListener(this);
redrawButton=panel2.createButton(texts[12],this,0);
// Both overlays start enabled, so the first drawing includes the grid and contour overlays.
gridCheckBox.setSelected(true);
contourCheckBox.setSelected(true);

panel.addStretch(10);
// Shrinks the font of every widget in the control panel.
Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);
return panel;
}
catch (Exception e){ExceptionMonitor.add(e);return null;}
}

protected JComponent createMapPanel()
{
try
{
mapPanel=new PlotPanel(true);
return mapPanel;
}
catch (Exception e){ExceptionMonitor.add(e);return null;}
}
//===============================================================
private static final String[] texts;
//decodes the packed string table: length-prefixed parts, each char xor'ed with a key and a 7-step mask
static
{
String[] decoded=new String[25];
int count=0;
String blob="";
int blobLength="".length();
int partLength=15;
int key=66;
int pos=-1;
boolean secondBlob=false;
if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
while (true)
	{
	pos++;
	char[] chars=blob.substring(pos,pos+partLength).toCharArray();
	for (int n=0;n<chars.length;n++)
		{
		int mask;
		switch (n%7)
			{
			case 0: mask=107;break;
			case 1: mask=89;break;
			case 2: mask=70;break;
			case 3: mask=110;break;
			case 4: mask=8;break;
			case 5: mask=76;break;
			default: mask=113;break;
			}
		chars[n]=(char)(chars[n]^(key^mask));
		}
	decoded[count++]=new String(chars).intern();
	pos+=partLength;
	// The char right after each part gives the length of the next part, so the loop continues
	// until a length prefix would start past the end of the blob.
	if (pos<blobLength)
		{
		partLength=blob.charAt(pos);
		continue;
		}
	// A second blob is read with its own part length and key, after which the loop stops, so at
	// most two blobs feed the table.
	if (secondBlob) break;
	secondBlob=true;
	blob="";
	blobLength="".length();
	partLength=9;
	key=92;
	pos=-1;
	}
texts=decoded;
}
/**
 * Tells the sources apart by identity: the directory list, the layer list, or the shared settings
 * object.
 */
public void handleGenericObjectListener(Object sender,Object payload)
{
try
{
String message=null;
if (payload!=null)
if (payload instanceof String) message=(String)payload;

RefractionHelper rfLib=RefractionHelper.singleton();
HybridGliSettings settings=rfLib.getHybridGliSettings();


//handle what ever kind of message has been received
if (sender==directoryList)
	{
	//change project
	settings.setProject(directoryList.getSelectedString(),-9999.0);
	refreshLayerList();
	// Returns early so a project change only reloads the layer list and does not redraw the plot.
	return;
	}
if (sender==layerList)//means that we selected a layer...
	drawSelectedLayer();
else if (sender==settings)
	{
	// A settings notification only refreshes the layer list when its String payload matches
	// texts[5], ignoring case; other payloads are ignored.
	if (message!=null)
	if (message.equalsIgnoreCase(texts[5]))
		refreshLayerList();	
	}
}
catch (Exception e){ExceptionMonitor.add(e);return;}
}

public void actionPerformed(ActionEvent e)
{
try
{
SharedApplicationData.singleton().getComponentManager();
// The two checkboxes and the redraw button all share one path, so toggling an overlay repaints at
// once.
if ((e.getSource()==gridCheckBox)||(e.getSource()==contourCheckBox)||
	(e.getSource()==redrawButton))
	drawSelectedLayer();
else if (e.getSource()==layerRefreshButton)
	refreshLayerList();
else if (e.getSource()==refreshButton)
	{
	// The directory list is refreshed before the layer list.
	refreshDirectoryList();
	refreshLayerList();
	}
else if (e.getSource()==runButton)
	runAnalysis();
else if (e.getSource()==newProjectButton)
	createNewProject();
}
catch (Exception e2){ExceptionMonitor.add(e2);return;}
}

protected void addOverlays()
{
try
{
if (gridCheckBox.isSelected())
	{
	// Overlay files are loaded again on every redraw, so changes on disk show up without
	// restarting the pane.
	GridInterpolator grid=FileUtils.loadOverlay(texts[2],3,Color.LIGHT_GRAY);
	mapPanel.getPlot().addLayer(grid,-9999);
	}
if (contourCheckBox.isSelected())
	{
	GridInterpolator contour=FileUtils.loadOverlay(texts[11],3,Color.LIGHT_GRAY);
	mapPanel.getPlot().addLayer(contour,-9999);
	}
}
catch (Exception e){ExceptionMonitor.add(e);}
}

protected void drawBasemap()
{
try
{

mapPanel.getPlot().clearLayers();

// Layers are cleared first, so a missing grid leaves only the overlays rather than an old layer.
GridInterpolator grid=FileUtils.loadGrid(50.0,50.0,texts[23],true);

if (grid!=null)
	mapPanel.getPlot().addLayer(grid,0);

addOverlays();


mapPanel.setTitle(layerList.getSelectedString());

mapPanel.getPlot().getTransform().setReferenceLayer(ViewTransform.LayerType.Basemap);
mapPanel.getPlot().redraw();
}
catch (Exception e){ExceptionMonitor.add(e);}
}

/**
 * When the settings return no grid for the selected name, the plot still gets the enabled overlays
 * and the title.
 */
protected void drawSelectedLayer()
{
try
{

mapPanel.getPlot().clearLayers();

HybridGliSettings settings=RefractionHelper.singleton().getHybridGliSettings();

// Looks up the grid by the name shown in the layer list, so the list must come from the same
// settings object's getLayerNames.
GridInterpolator grid=settings.getLayerGrid(layerList.getSelectedString());

if (grid!=null)
	mapPanel.getPlot().addLayer(grid,0);


addOverlays();


mapPanel.setTitle(layerList.getSelectedString());

mapPanel.getPlot().getTransform().setReferenceLayer(ViewTransform.LayerType.Basemap);
mapPanel.getPlot().redraw();
}
catch (Exception e){ExceptionMonitor.add(e);}
}
protected void refreshLayerList()
{
try
{
RefractionHelper rfLib=RefractionHelper.singleton();
HybridGliSettings settings= rfLib.getHybridGliSettings();
// Replaces the whole list contents; it takes no part in drawing, and the plot is not redrawn here.
ArrayList<String> layerNames=settings.getLayerNames();
layerList.setStringArray(layerNames);

}
catch (Exception e){ExceptionMonitor.add(e);}
}
protected void refreshDirectoryList()
{
try
{
RefractionHelper rfLib=RefractionHelper.singleton();

String dirPath=rfLib.getProjectRootPath();
// Each subdirectory under the project root counts as one selectable project.
ArrayList<String> sdirs=Tools_FileSystem.subdirectories(dirPath,false);
directoryList.setStringArray(sdirs);
}
catch (Exception e){ExceptionMonitor.add(e);}
}

protected void runAnalysis()
{
try
{
// A new task is built on every click, with both flags set to false before RefractionHelper runs
// it.
HybridGliAction task=new HybridGliAction();
task.parameters.bool_put(texts[1],false);
task.parameters.bool_put(texts[19],false);

RefractionHelper rfLib=RefractionHelper.singleton();
rfLib.runAction(task);
}
catch (Exception e){ExceptionMonitor.add(e);}
}

protected void createNewProject()
{
try
{
if (inputDialog==null)
	inputDialog=new InputFormDialog(null,texts[21],texts[20],texts[9]);
inputDialog.display();
String name=inputDialog.getFieldText(0);
// The dimension value is read here, but it is only used once the name checks below pass.
double dim=inputDialog.getFieldDouble(1,3000.0,500.0,20000.0);

if (name==null) return;
if (name.length()<1) return;
// After Tools_Strings.removeSpace, a name of fewer than two characters is refused; before that, a
// null or empty name aborts.
name=Tools_Strings.removeSpace(name);
if (name.length()<2) return;


RefractionHelper rfLib=RefractionHelper.singleton();
// The root path and the name are joined with no separator in between.
String path=rfLib.getProjectRootPath()+name;

// An existing path shows an error dialog and stops, so an existing project is never overwritten.
if (Tools_FileSystem.exists_path(path))
	{
	JOptionPane.showMessageDialog(null,texts[17],texts[18],JOptionPane.ERROR_MESSAGE);
	//tell user we cannot do this
	return;
	}

HybridGliSettings settings=rfLib.getHybridGliSettings();
// The new project becomes the current one in the shared settings before the task runs, so the
// action works on it.
settings.setProject(name,dim);

HybridGliAction task=new HybridGliAction();

// Uses a different pair of flags from runAnalysis, both set to false.
task.parameters.bool_put(texts[7],false);
task.parameters.bool_put(texts[24],false);

rfLib.runAction(task);
}
catch (Exception e){ExceptionMonitor.add(e);return;}
}
}
