package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComponent;

/**
 * A page of a wizard ({@link WizardDialog}, {@link WizardFrame}). The wizard calls the five methods of the first
 * group; each page writes them under names of its own, which the defaults below reach: a page overrides the name it
 * knows and the wizard's call gets there.
 */
public interface WizardPage
{
    /** One page of a wizard: its component, title and card name. */
    public static class WizardStep extends WizardDialog.WizardStep
    {
        public WizardStep(JComponent component, String title, String cardName)
        {
            super(component, title, cardName);
        }
    }

    // what the wizard calls

    /** The notifier the page broadcasts to (a "finish" command closes the wizard), or null. */
    default GenericObjectListener getNotifier()
    {
        // getListener wins when it is non-null; getObjectListener is asked only when it returns
        // null.
        GenericObjectListener listener = getListener();
        return listener != null ? listener : getObjectListener();
    }

    /** Called for every page when the wizard is shown. */
    default void reset()
    {
        // Runs for every page on show, not just the current one, so it must not assume the page is
        // visible.
        onReset();
    }

    /** Called when the page becomes the current one: the page loads and refreshes what it shows. */
    default void onShow()
    {
        // Every load and refresh name runs once, in this order, so a page overriding several of
        // them gets its settings loaded before its values, tables and refreshes.
        onEnter();
        onActivate();
        prepare();
        loadSettings();
        loadValues();
        loadTables();
        reload();
        populateItems();
        refresh();
        refreshView();
        refreshPage();
        refreshRows();
        onRefresh();
        updateVisibility();
    }

    /** Called on "next": the wizard goes on only if the page's input is complete and valid. */
    default boolean canAdvance()
    {
        // Short-circuits: the first check that returns false stops the rest, so later checks may
        // assume earlier ones passed.
        return isComplete() && isPageComplete() && validatePage() && isPageValid() && isInputValid()
            && checkInput() && validateSelections();
    }

    /** Called when the page is left (next or back): the page stores its input in the settings. */
    default void onLeave()
    {
        // Runs on "back" as well as "next", so names like onNext and onComplete are reached when
        // going back too; settings are applied before saved and committed.
        applySettings();
        saveSettings();
        saveValues();
        applySelection();
        readInputs();
        save();
        apply();
        commitSettings();
        commitRows();
        updateState();
        revalidatePage();
        onNext();
        onDeactivate();
        onHide();
        onHidden();
        onClose();
        onComplete();
        cleanup();
    }

    // the names the pages write them under

    default GenericObjectListener getListener() { return null; }
    default GenericObjectListener getObjectListener() { return null; }

    default void onReset() {}

    default void onEnter() {}
    default void onActivate() {}
    default void prepare() {}
    default void loadSettings() {}
    default void loadValues() {}
    default void loadTables() {}
    default void reload() {}
    default void populateItems() {}
    default void refresh() {}
    default void refreshView() {}
    default void refreshPage() {}
    default void refreshRows() {}
    default void onRefresh() {}
    default void updateVisibility() {}

    default boolean isComplete() { return true; }
    default boolean isPageComplete() { return true; }
    default boolean validatePage() { return true; }
    default boolean isPageValid() { return true; }
    default boolean isInputValid() { return true; }
    default boolean checkInput() { return true; }
    default boolean validateSelections() { return true; }

    default void applySettings() {}
    default void saveSettings() {}
    default void saveValues() {}
    default void applySelection() {}
    default void readInputs() {}
    default void save() {}
    default void apply() {}
    default void commitSettings() {}
    default void commitRows() {}
    default void updateState() {}
    default void revalidatePage() {}
    default void onNext() {}
    default void onDeactivate() {}
    default void onHide() {}
    default void onHidden() {}
    default void onClose() {}
    default void onComplete() {}
    default void cleanup() {}
}
