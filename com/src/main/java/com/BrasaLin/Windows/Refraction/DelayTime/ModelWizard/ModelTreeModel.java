/*
 * Presents a DelayTimeWizard as a Swing tree. The wizard is the root; its first child is a
 * ModelSummary built once in the constructor, and the following children are its layers. Each
 * layer's children are the describer labels of its parameters, taken in getAllParameters order.
 * getChild, getChildCount and getIndexOfChild share this numbering, with index 0 kept for the
 * summary, so layer i sits at position i + 1. Records and labels are always leaves.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Represents the data model for the tree view
 */
public class ModelTreeModel implements TreeModel {
    /**
     * The wizard serves both as data source and as the tree's root object.
     */
    DelayTimeWizard model;
    ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    ModelSummary summaryNode;

    /**
     * If building the summary throws, the exception is reported and summaryNode stays null.
     */
    public ModelTreeModel(DelayTimeWizard model) {
        try {
            this.model = model;

            this.summaryNode = new ModelSummary(model);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }

    }

    public DelayTimeWizard getModel(){
        return model;
    }

    @Override
    public Object getRoot() {
        // Because the wizard itself is the root, getChild and getChildCount recognise it by type.
        return model;
    }

    @Override
    public Object getChild(Object parent, int index) {

        if (parent instanceof DelayTimeWizard) {
            // Index 0 is the summary, so for example index 3 maps to getLayer(2).
            if (index == 0)
                return summaryNode;

            DelayTimeWizard wizard = (DelayTimeWizard) parent;
            return wizard.getLayer(index - 1);
        }
        if (parent instanceof DelayLayer) {
            DelayLayer item = (DelayLayer) parent;
            // Parameters are addressed by their position in getAllParameters, so that array's
            // order must match across getChild, getChildCount and getIndexOfChild.
            ModelAttribute[] keys = item.getAllParameters();
            ModelAttribute key = keys[index];

            // The tree shows each parameter's describer label, not the parameter object itself.
            DelayTimeLabel label = item.getParameter(key).getDescriber();
            return label;
        }

        if (parent instanceof DelayTimeRecord) {
            return null;
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {

        if (parent instanceof DelayTimeWizard) {
            DelayTimeWizard wizard = (DelayTimeWizard) parent;
            // The extra child is the summary node at index 0.
            return wizard.getLayerCount() + 1;
        }
        if (parent instanceof DelayLayer) {
            DelayLayer item = (DelayLayer) parent;
            ModelAttribute[] keys = item.getAllParameters();
            return keys.length;
        }

        if (parent instanceof DelayTimeRecord)
            return 0;

        if (parent instanceof DelayTimeLabel)
            return 0;

        return 0;
    }

    @Override
    public boolean isLeaf(Object node) {

        if (node instanceof ModelSummary)
            return true;

        if (node instanceof DelayTimeWizard) {
            DelayTimeWizard wizard = (DelayTimeWizard) node;
            int count = wizard.getLayerCount();
            if (count == 0)
                return true;
            return false;
        }
        // Layers are never leaves, even when they have no parameters.
        if (node instanceof DelayLayer)
            return false;
        if (node instanceof DelayTimeRecord)
            return true;
        if (node instanceof DelayTimeLabel)
            return true;

        return true;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {

    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Any ModelSummary child gives 0 before the parent is checked, matching getChild's index
        // 0.
        if(child instanceof ModelSummary)
            return 0;

        if (parent instanceof DelayTimeWizard) {
            DelayTimeWizard wizard = (DelayTimeWizard) parent;
            int count = wizard.getLayerCount();
            for(int i=0; i < count; i++ ){
                // index 0 is the summary node, so layers start at 1
                if(child == wizard.getLayer(i))
                    return i + 1;
            }
            // -1 is the TreeModel answer for a child not found under this parent.
            return -1;
        }

        if (parent instanceof DelayLayer) {
            DelayLayer layer = (DelayLayer)parent;
            ModelAttribute[] childKeys = layer.getAllParameters();
            for(int i=0; i < childKeys.length; i++){
                ModelAttribute key = childKeys[i];
                // Both the parameter and its describer label are matched by identity, so either
                // one resolves to the same index.
                if(layer.getParameter(key) == child)
                    return i;

                if(layer.getParameter(key).getDescriber() == child)    // Child is the entry's label
                    return i;
            }
            return -1;
        }

        if (parent instanceof DelayTimeRecord) {
            
            return -1;
        }

        return -1;



    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // Listeners are kept in registration order; adding the same one twice stores it twice, and
        // remove drops only the first copy.
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }
}
