package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;

import javax.swing.table.DefaultTableModel;

/**
 * A read-only table model whose first column holds icons.
 */
class CustomTableModel extends DefaultTableModel implements Constants {

    /**
     * Constructs a default <B>TableModel</B>
     * which is initialized with two empty data Vectors.
     *
     */
    public CustomTableModel() {
	super();
    }

    /**
     * Cached after the first lookup. Lazy loading means the class is resolved only when column 0
     * is first rendered.
     */
    static Class imageIconClass;

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	// A missing class is turned into an Error, since ImageIcon is expected to always be present.
	throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Column 0 reports ImageIcon so the table renders icons there. The other columns use the
     * default class.
     */
    public Class getColumnClass(int columnIndex) {
	if (columnIndex == 0)
	    return (imageIconClass != null) ? imageIconClass : (imageIconClass = classForName("javax.swing.ImageIcon"));

	return super.getColumnClass(columnIndex);
    }

    /**
     * Returns a false, regardless of parameter values.
     *
     * @param  row          the row whose value is to be looked up
     * @param  column       the column whose value is to be looked up
     * @return false
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
