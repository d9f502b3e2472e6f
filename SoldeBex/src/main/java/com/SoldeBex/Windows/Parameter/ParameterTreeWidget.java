/*
 * Shows a ParameterTreeModelNode hierarchy as a JTree whose rows are drawn by ParameterPanel
 * instances. A label under the tree shows the help message of the selected node. The constructor
 * builds the model from the given root, installs the panel renderer and the selection listener,
 * and lays out the scroll pane and label in a GridBagLayout. An error during construction is
 * recorded in ExceptionMonitor and leaves the panel partly built.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ParameterTreeWidget extends JPanel {
	
	ParameterTreeModelNode root;
	GridBagLayout layout;
	Random random;
	
	/**
	 * Caches one panel per node so each repaint reuses and refreshes it instead of building a new
	 * one. The map keeps every node it has painted.
	 */
	class PanelRenderer implements TreeCellRenderer
	{
		HashMap<ParameterTreeModelNode, ParameterPanel> panels;
		
		JLabel label;
		JTextField textField;
		
		public PanelRenderer()
		{
			panels = new HashMap<ParameterTreeModelNode, ParameterPanel>();
		}
		
		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,             
				boolean selected,
				boolean expanded, 
				boolean leaf, 
				int row,
				boolean hasFocus)
		{
			// Assumes every node in the model is a ParameterTreeModelNode; any other node type
			// throws ClassCastException.
			ParameterTreeModelNode utn = (ParameterTreeModelNode)value;
			
			ParameterPanel panel = null;
			if(panels.containsKey(utn))
			{
				panel = panels.get(utn);
				// The cached panel is refreshed from the node, whose values may have changed since
				// the last paint; selection and focus flags are ignored.
				panel.update(utn);
			}
			else
			{
				panel = new ParameterPanel(utn);
				panels.put(utn, panel);
			}
			
			return panel;
		}
	
	}
	
	public ParameterTreeWidget(ParameterTreeModelNode root)
	{
		try {
			this.root = root;
			
			JLabel helpLabel = new JLabel();
			helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// Only the height is fixed, at 25 pixels; the width comes from the empty label's
			// preferred size.
			Dimension newSize = helpLabel.getPreferredSize();
			newSize.height = 25;
			helpLabel.setPreferredSize(newSize);
			
			JTree tree = createTree(this.root);
			tree.setCellRenderer(new PanelRenderer());
			
			tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
				@Override
				public void valueChanged(TreeSelectionEvent e)
				{
					TreePath path = e.getNewLeadSelectionPath();
					
					// the lead path is null once the selection has been cleared
					Object lastOne = path != null ? path.getLastPathComponent() : null;
					// Runs only when a node is selected, so clearing the selection leaves the last
					// help text visible.
					if (lastOne != null)
					{
						DefaultMutableTreeNode defaultTreeNode = (DefaultMutableTreeNode)lastOne;
						ParameterTreeModelNode parameterNode = (ParameterTreeModelNode)defaultTreeNode;
						
						String helpMessage = parameterNode.getHelpMessage();
						helpLabel.setText(helpMessage);
					}
				}
			}
	        );
				
			this.layout = new GridBagLayout();
			setBorder(BorderFactory.createRaisedBevelBorder());
			setLayout(layout);
			// Both components are added without constraints, so GridBagLayout places them with
			// default constraints.
			this.add(new JScrollPane(tree));
			this.add(helpLabel);
			this.setSize(400, 400);
			this.setLocation(200, 200);
	
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Wraps the given node as the root of a new DefaultTreeModel; errors are recorded and rethrown
	 * to the constructor.
	 */
	private JTree createTree(ParameterTreeModelNode node) throws Exception
	{
		try {	
		int childCount = node.getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			ParameterTreeModelNode child = (ParameterTreeModelNode)node.getChildAt(i);
			
			int grandChildCount = child.getChildCount();
			for (int j = 0; j < grandChildCount; j++)
			{
				ParameterTreeModelNode grandChild = (ParameterTreeModelNode)child.getChildAt(j);
				
				int greatGrandChildCount = grandChild.getChildCount();
				for (int k = 0; k < greatGrandChildCount; k++)
				{
					ParameterTreeModelNode greatGrandChild = (ParameterTreeModelNode)grandChild.getChildAt(k);
				}
				
			}
		}
		
		DefaultTreeModel model = new DefaultTreeModel(node);
		return new JTree(model);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
