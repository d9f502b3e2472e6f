package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimePanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
   protected DelayTimeSettings settings;
   protected JList<String> pageList = new JList<>();
   protected JPanel cardPanel = new JPanel();
   protected CardLayout cardLayout = new CardLayout();

   protected LinearLayoutWidget firstPanel;
   protected JTextField gainField = new JTextField(strings[15]);
   protected JComboBox<String> gainModeBox = new JComboBox<>();

   protected LinearLayoutWidget secondPanel;
   protected JTextField startField = new JTextField(strings[0]);
   protected JTextField endField = new JTextField(strings[0]);
   protected JComboBox<String> endModeBox = new JComboBox<>();

   protected LinearLayoutWidget fourthPanel;
   protected JTextField lowFreqField = new JTextField(strings[0]);
   protected JTextField highFreqField = new JTextField(strings[4]);

   protected LinearLayoutWidget thirdPanel;
   protected JTextField delayField = new JTextField(strings[0]);
   protected JComboBox<String> delayModeBox = new JComboBox<>();
   protected ComboStringListWrapper delayStringList = new ComboStringListWrapper();
   protected JButton delayAddButton;

   protected ComboStringListWrapper sourceStringList = new ComboStringListWrapper();
   protected LinearLayoutWidget sourcePanel;
   protected JButton sourceAddButton;

   protected LinearLayoutWidget modePanel;
   protected JComboBox<String> modeBox = new JComboBox<>();

   protected boolean updating = false;


   public DelayTimePanel(DelayTimeSettings settings)
   {
      super(Direction.Horizontal, 3, null);
      try
      {
         this.settings = settings;

         int nToggleWidth = 0;
         int nComboWidth = 30;
         int nJustification = 0;

         // Gain Panel
         firstPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

         // Start/end Panel
         secondPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

         // Delay time Panel
         thirdPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

         // Mode Panel
         modePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

         // Source Panel
         sourcePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

         // Frequency Panel
         fourthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);


//*********************************************************************************************************************************
         // Source panel
         sourcePanel.addComponent(new JLabel(strings[8]), nToggleWidth);
         sourcePanel.addComponent(sourceStringList, nToggleWidth);
         sourceAddButton = sourcePanel.createButton(strings[12], this, nToggleWidth);
         sourcePanel.addStretch(100);

         sourceStringList.setStringArray(FileUtils.getFileNames());


//*********************************************************************************************************************************
         // Mode Panel
         modeBox.addItem(strings[10]);
         modeBox.addItem(strings[5]);
         modeBox.setSelectedIndex(0);

         modePanel.addComponent(new JLabel(strings[1]), nToggleWidth);
         modePanel.addComponent(modeBox, nToggleWidth);
         modePanel.addStretch(100);


//*********************************************************************************************************************************
         // Delay time panel
         thirdPanel.addComponent(new JLabel(strings[19]), nToggleWidth);
         thirdPanel.addComponent(delayField, nToggleWidth);
         thirdPanel.createGapLabel(10);
         thirdPanel.addComponent(delayModeBox, nToggleWidth);
         thirdPanel.createGapLabel(10);
         thirdPanel.addComponent(new JLabel(strings[13]), nToggleWidth);
         thirdPanel.addComponent(delayStringList, nToggleWidth);
         delayAddButton = thirdPanel.createButton(strings[20], this, nToggleWidth);
         thirdPanel.addStretch(100);

         ArrayList<String> stringList = FileUtils.getFileNames();
         stringList.add(0, strings[7]);
         delayStringList.setStringArray(stringList);

         setupModeBox(delayModeBox);


//*********************************************************************************************************************************
         // frequency panel
         fourthPanel.addComponent(new JLabel(strings[17]), nToggleWidth);
         fourthPanel.addComponent(lowFreqField, nToggleWidth);
         fourthPanel.addComponent(new JLabel(strings[16]), nToggleWidth);
         fourthPanel.addComponent(highFreqField, nToggleWidth);
         fourthPanel.addStretch(100);


//*********************************************************************************************************************************
         // Start/end panel
         secondPanel.addComponent(new JLabel(strings[6]), nToggleWidth);
         secondPanel.addComponent(startField, nToggleWidth);
         secondPanel.addComponent(new JLabel(strings[14]), nToggleWidth);
         secondPanel.addComponent(endField, nToggleWidth);
         secondPanel.createGapLabel(10);
         secondPanel.addComponent(endModeBox, nToggleWidth);
         secondPanel.addStretch(100);

         setupModeBox(endModeBox);


//*********************************************************************************************************************************
         // Gain Panel
         firstPanel.addComponent(new JLabel(strings[2]), nToggleWidth);
         firstPanel.addComponent(gainField, nToggleWidth);
         firstPanel.createGapLabel(10);
         firstPanel.addComponent(gainModeBox, nToggleWidth);
         firstPanel.addStretch(100);

         setupModeBox(gainModeBox);


//*********************************************************************************************************************************
         // list panel
         cardPanel.setLayout(cardLayout);
         DefaultListModel<String> ListModel = new DefaultListModel<>();
         ListModel.addElement(this.settings.gainPageTitle);
         ListModel.addElement(this.settings.rangePageTitle);
         ListModel.addElement(this.settings.delayPageTitle);
         ListModel.addElement(this.settings.modePageTitle);
         ListModel.addElement(this.settings.sourcePageTitle);
         ListModel.addElement(this.settings.frequencyPageTitle);

         cardPanel.add(firstPanel, this.settings.gainPageTitle);
         cardPanel.add(secondPanel, this.settings.rangePageTitle);
         cardPanel.add(thirdPanel, this.settings.delayPageTitle);
         cardPanel.add(modePanel, this.settings.modePageTitle);
         cardPanel.add(sourcePanel, this.settings.sourcePageTitle);
         cardPanel.add(fourthPanel, this.settings.frequencyPageTitle);

         pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         pageList.getSelectionModel().addListSelectionListener(this);
         pageList.setModel(ListModel);
         LinearLayoutWidget box = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
         box.addComponent(new JLabel(strings[11]), nJustification);
         box.addComponent(new JScrollPane(pageList), 10);

         createGapLabel(nComboWidth);
         addComponent(cardPanel, 10);
         pageList.setSelectedIndex(0);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   @Override
   public void save()
   {
      try
      {
         settings.sourceName = sourceStringList.getSelectedString();
         settings.firstModeSelected = modeBox.getSelectedIndex() == 0;
         settings.delayTime = Tools_Widget.extractDouble(delayField,1000.0,1.0,10000000.0);
         settings.delayPolygonUsage = getUsage(delayModeBox);
         settings.useDelayList =(delayStringList.getSelectedIndex() >= 1);
         settings.delayListName = delayStringList.getSelectedString();

         settings.start = Tools_Widget.extractDouble(startField,0.0,-1.0e20,1.0e20);
         settings.end = Tools_Widget.extractDouble(endField,0.0,-1.0e20,1.0e20);
         settings.rangePolygonUsage = getUsage(endModeBox);

         settings.gain = Tools_Widget.extractDouble(gainField,0.0,-1.0e20,1.0e20);
         settings.gainPolygonUsage = getUsage(gainModeBox);

         settings.lowFrequency = Tools_Widget.extractDouble(lowFreqField,1000.0,100.0,20000.0);
         settings.highFrequency = Tools_Widget.extractDouble(highFreqField,1000.0,100.0,20000.0);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   @Override
   public void prepare()
   {
      try
      {
         settings.project = RefractionHelper.getInstance().getProject();

         gainModeBox.setVisible(settings.project.hasPolygons());
         delayModeBox.setVisible(settings.project.hasPolygons());
         endModeBox.setVisible(settings.project.hasPolygons());
         if (!settings.project.hasPolygons())
         {
            gainModeBox.setSelectedIndex(0);
            delayModeBox.setSelectedIndex(0);
            endModeBox.setSelectedIndex(0);
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   @Override
   public boolean isComplete()
   {
      return true;
   }


   @Override
   public GenericObjectListener getListener()
   {
      return null;
   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         RefractionHelper.getInstance();
         if (e.getSource() == delayAddButton)
         {
            ArrayList<String> stringList = FileUtils.getFileNames();
            stringList.add(0, strings[21]);
            delayStringList.setStringArray(stringList);
            return;
         }
         if (e.getSource() != sourceAddButton)
         {
            return;
         }
         sourceStringList.setStringArray(FileUtils.getFileNames());
         return;
      }
      catch (Exception e2)
      {
         ExceptionMonitor.add(e2);
         return;
      }
   }


   protected void setupModeBox(JComboBox<String> modeBox)
   {
      try
      {
         modeBox.addItem(strings[3]);
         modeBox.addItem(strings[9]);
         modeBox.addItem(strings[18]);
         modeBox.setSelectedIndex(0);
         modeBox.setVisible(settings.project.hasPolygons());
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   @Override
   public void valueChanged(ListSelectionEvent event)
   {
      try
      {
         if (updating)
         {
            return;
         }
         settings.selectedPage = pageList.getSelectedValue();
         cardLayout.show(cardPanel, settings.selectedPage);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   protected PolygonUsage getUsage(JComboBox<String> modeBox)
   {
      try
      {
         if (modeBox.getSelectedIndex() == 1)
         {
            return PolygonUsage.Inside;
         }
         if (modeBox.getSelectedIndex() == 2)
         {
            return PolygonUsage.Outside;
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
      return PolygonUsage.NotUsed;
   }


   @Override
   public void refresh()
   {
      boolean notSuppressed = isNotSuppressed();
      try
      {
         boolean showModellingPage = settings.modellingEnabled && settings.modellingType == 0;
         updating = true;

         int selectedIndex = pageList.getSelectedIndex();
         DefaultListModel<String> ListModel = new DefaultListModel<>();
         ListModel.addElement(settings.gainPageTitle);
         ListModel.addElement(settings.rangePageTitle);
         ListModel.addElement(settings.delayPageTitle);
         ListModel.addElement(settings.modePageTitle);
         ListModel.addElement(settings.sourcePageTitle);
         if (showModellingPage)
         {
            ListModel.addElement(settings.frequencyPageTitle);
         }
         // keep the selection within the five fixed pages unless the last page is listed
         if (!showModellingPage || !notSuppressed)
         {
            selectedIndex = Math.min(selectedIndex, 4);
         }
         pageList.setModel(ListModel);
         pageList.setSelectedIndex(selectedIndex);
         settings.selectedPage = pageList.getSelectedValue();

         cardLayout.show(cardPanel, settings.selectedPage);
         updating = false;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
      updating = false;
      if (RefractionHelper.getActiveModel() != null)
      {
         DelayTimePanel.setSuppressed(!notSuppressed);
      }
   }
   private static final String[] strings;
   // decodes the string table
   static
   {
      String[] decoded = new String[22];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char partLength = '\u0004';
      DelayTimePanel.setSuppressed(false);
      int position = -1;
      int key = 11;
      boolean secondPart = false;
      if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
      while (true)
      {
         position++;
         char[] chars = data.substring(position, position + partLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 86;
                  break;
               case 1:
                  mask = 102;
                  break;
               case 2:
                  mask = 42;
                  break;
               case 3:
                  mask = 22;
                  break;
               case 4:
                  mask = 39;
                  break;
               case 5:
                  mask = 122;
                  break;
               default:
                  mask = 27;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         if ((position += partLength) < dataLength)
         {
            partLength = data.charAt(position);
            continue;
         }
         if (secondPart)
         {
            break;
         }
         // continue with the second encoded block
         data = "";
         dataLength = data.length();
         partLength = '\u0016';
         position = -1;
         key = 96;
         secondPart = true;
      }
      strings = decoded;
   }
   public static void setSuppressed(boolean isEnabled) {
      suppressed = isEnabled;
   }
   public static boolean isSuppressed() {
      return suppressed;
   }
   public static boolean isNotSuppressed()
   {
      if (!isSuppressed())
      {
         return true;
      }
      return false;
   }
   private static Exception unwrap(Exception exc)
   {
      return exc;
   }
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T
   {
      throw (T) th;
   }
   private static boolean suppressed;
   protected class ModeComboBox extends JComboBox<String>
   {
      public ModeComboBox()
      {
         addItem(choices[2]);
         int n = DelayTimePanel.isSuppressed() ? 1 : 0;
         addItem(choices[0]);
         addItem(choices[1]);
         if (n != 0)
         {
            RefractionHelper.setMessage("");
         }
      }


      public PolygonUsage getSelectedUsage()
      {
         return PolygonUsage.values()[getSelectedIndex()];
      }
      private static final String[] choices;
      // decodes the choice texts
      static
      {
         String[] decoded = new String[3];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         char partLength = '\u000e';
         int position = -1;
         if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
         while (true)
         {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 122;
                     break;
                  case 1:
                     mask = 40;
                     break;
                  case 2:
                     mask = 127;
                     break;
                  case 3:
                     mask = 104;
                     break;
                  case 4:
                     mask = 81;
                     break;
                  case 5:
                     mask = 109;
                     break;
                  default:
                     mask = 99;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (69 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength)
            {
               partLength = data.charAt(position);
               continue;
            }
            break;
         }
         choices = decoded;
      }
   }

}
