/*
 * Presents another table model's rows in a sorted order without moving the data. Every row lookup
 * goes through a permutation array, and all other calls pass straight to the wrapped model.
 * sort(column) runs a quicksort over a working copy of that permutation, using compare for the
 * file-listing columns (type icon, name, size, date), then copies the result into the live array.
 * Any change event from the wrapped model rebuilds both arrays in unsorted order, so a sort has to
 * be repeated after the data changes. Row 0 is never moved by sort.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.debug;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class SortDecorator implements Constants, TableModel, TableModelListener
{
    private TableModel realModel;

    /**
     * Working permutation that QuickSort and swap reorder; its entries are model row numbers.
     */
    private int qsort[];
    /**
     * Live view-to-model row map used by getValueAt, isCellEditable and setValueAt; it is changed
     * only in allocate and at the end of sort.
     */
    private int indexes[];


     // Date/time formats tried in order when parsing the date column
     private DateFormat[] dateFormat = {
    DateFormat.getDateInstance(DateFormat.MEDIUM),
    new SimpleDateFormat("MMM d  yy"),
    new SimpleDateFormat("MMM d h:mm"),
    new SimpleDateFormat("MMM d h:mm yyyy"),
    DateFormat.getDateInstance(DateFormat.FULL),
    DateFormat.getDateInstance(DateFormat.SHORT),
    DateFormat.getDateInstance(DateFormat.LONG),
    DateFormat.getDateTimeInstance(DateFormat.FULL,
				   DateFormat.FULL),
    DateFormat.getDateTimeInstance(DateFormat.FULL,
				   DateFormat.LONG),
    DateFormat.getDateTimeInstance(DateFormat.FULL,
				   DateFormat.MEDIUM),
    DateFormat.getDateTimeInstance(DateFormat.FULL,
				   DateFormat.SHORT),
    DateFormat.getDateTimeInstance(DateFormat.LONG,
				   DateFormat.FULL),
    DateFormat.getDateTimeInstance(DateFormat.LONG,
				   DateFormat.LONG),
    DateFormat.getDateTimeInstance(DateFormat.LONG,
				   DateFormat.MEDIUM),
    DateFormat.getDateTimeInstance(DateFormat.LONG,
				   DateFormat.SHORT),
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				   DateFormat.FULL),
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				   DateFormat.LONG),
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				   DateFormat.MEDIUM),
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				   DateFormat.SHORT),
    DateFormat.getDateTimeInstance(DateFormat.SHORT,
				   DateFormat.FULL),
    DateFormat.getDateTimeInstance(DateFormat.SHORT,
				   DateFormat.LONG),
    DateFormat.getDateTimeInstance(DateFormat.SHORT,
				   DateFormat.MEDIUM),
    DateFormat.getDateTimeInstance(DateFormat.SHORT,
				   DateFormat.SHORT) };



    /**
     * Registers itself as a listener on the model before allocating, so later changes resize the
     * arrays; a null model is rejected at once.
     */
    public SortDecorator(TableModel model)
    {
        if (model == null) throw new IllegalArgumentException("null models are not allowed");
        realModel = model;
        realModel.addTableModelListener(this);
        allocate();
    }

    /**
     * Hoare-style partition of qsort[left..right] inclusive: the pivot is the model row in the
     * middle slot, i and j move inward swapping pairs that sit on the wrong side, then each side
     * is sorted recursively; for range 1..4 the pivot comes from slot 2.
     */
    public void QuickSort(int col, int left, int right) {
        if (right <= left) return;

        int i = left, j = right, tmp;
        int pivot = qsort[(left + right) / 2];

        while (i <= j) {
            // The i < right and j > left bounds keep both scans inside the range even if compare
            // never returns the stopping sign.
            while (i < right && compare(qsort[i], pivot, col) < 0) 
                i++;
            while (j > left && compare(qsort[j], pivot, col) > 0) 
                j--;
            if (i <= j) {
                swap(i, j);
                i++;
                j--;
            }
        }

        if (left < j) QuickSort(col, left, j);
        if (i < right) QuickSort(col, i, right);
    } 

    public void addTableModelListener(TableModelListener x)
    {
        realModel.addTableModelListener(x);
    }

    /**
     * Sizes both arrays to the wrapped model's current row count and fills them with the identity
     * order, discarding any earlier sort.
     */
    private void allocate()
    {
        indexes = new int[getRowCount()];
        qsort   = new int[getRowCount()];
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = i;
            qsort[i]   = i;
        }
    }


    /**
     * Orders two model rows by column. Column 0 ranks icon paths by ending: folder.gif, then
     * file.gif, then unknown.gif. Column 1 compares names as text. Columns 2 and 3 put larger
     * sizes and later dates first. Equal keys in columns 0, 2 and 3 fall back to the name, and any
     * other column returns 0.
     */
    public int compare(int row1, int row2, int col)
    {
      int retval = 0;
      Object o1 = realModel.getValueAt(row1, col);
      Object o2 = realModel.getValueAt(row2, col);
      
      switch(col) {

      // Special case for filetype
      case 0:
	Integer img1 = null;
	Integer img2 = null;

	if (o1.toString().endsWith("folder.gif")) {
	  img1 = new Integer(0);
	}
	else if (o1.toString().endsWith("file.gif")) {
	  img1 = new Integer(1);
	}
	else if (o1.toString().endsWith("unknown.gif")) { 
	  img1 = new Integer(2);
	}

	if (o2.toString().endsWith("folder.gif")) {
	    img2 = new Integer(0);
	}
	else if (o2.toString().endsWith("file.gif")) {
	    img2 = new Integer(1);
	}
	else if (o2.toString().endsWith("unknown.gif")) { 
	  img2 = new Integer(2);
	}
	retval = img1.compareTo(img2);

	// if the filetypes are the same compare
	// the filename instead
	if (retval == 0)
	  retval = compare(row1, row2, 1);

	break;

      case 1: // sort by filename
	retval = o1.toString().compareTo(o2.toString());
	break;
	
      case 2:
	// sort by size; non-numeric values are compared as text
	 try
	   {
	     Long lo1 = Long.valueOf(o1.toString());
	     // The operands are reversed so the larger size sorts first: sizes 10 and 200 give 200
	     // before 10.
	     retval =Long.valueOf(o2.toString()).compareTo(lo1);
	     
	     // if the files match in size compare
	     // the filename instead
	     if (retval == 0)
	       retval = compare(row1, row2, 1);
	   }
         catch (NumberFormatException e)
	   {
	     // Reversed like the numeric case, so non-numeric sizes also sort in descending text
	     // order.
	     retval = o2.toString().compareTo(o1.toString());
	   }
	 break;
      case 3:

        Date d1 = null;
	Date d2 = null;
	String o1s = o1.toString();
	String o2s = o2.toString();
	Calendar cal = Calendar.getInstance();
	Date now = new Date(System.currentTimeMillis());
	// later is one day (86400000 ms) ahead of now; a year-less date past it is taken to belong to
	// the previous year.
	Date later = new Date(System.currentTimeMillis()+86400000L);
	cal.setTime(now);

	// Each format is tried only on a side that is still unparsed, so the two values can be matched
	// by different formats; the loop stops as soon as both have parsed.
	for (int y = 0; y < dateFormat.length; ++y)
	  {

	    try
	      {

		if (d1 == null)
		  {
		    d1 = dateFormat[y].parse(o1s);
		    // dates without a year get the current year; if that
		    // puts them in the future they belong to the previous year
		    if ( (y == 2) && (d1 != null) )
		      {
			// Format 2 carries no year, so the string is parsed again with format 3 after the
			// current year is appended. 31536000000 ms is 365 days, so "Dec 30 10:00" read in
			// early January moves back to the previous December.
			d1 = dateFormat[y+1].parse(o1s + " " + cal.get(Calendar.YEAR));
			if (d1.after(later))
			  d1.setTime(d1.getTime()-31536000000L);
	      
		      }
	      
		  }
	      }
	    catch (ParseException e)
	      {
		d1 = null;

              }

	     try
	      {
		if (d2 == null)
		  {
		    d2 = dateFormat[y].parse(o2s);
		    if ( (y == 2) && (d2 != null) ) 
		      {
			
			d2 = dateFormat[y+1].parse(o2s + " " + cal.get(Calendar.YEAR));
			if (d2.after(later))
			  d2.setTime(d2.getTime()-31536000000L);
						    
		      }
		    
		  }
		
	      }
	     catch (ParseException e)
	       {
		 d2 = null;
	       }

	     if ( (d1 != null) && (d2 != null) )
	       break;  // break out of loop; found parse
	  }

	// Now compare the dates - if we have two dates
	if ( (d1 != null) && (d2 != null) )
	  retval = d2.compareTo(d1);
	else {// Else date format is not supported
	  // If either value fits no format, both raw strings are compared, again in descending order.
	  retval = o2s.compareTo(o1s);
	}

	// if the dates are equal, compare the filenames
	if (retval == 0)
	  retval = compare(row1, row2, 1);
	
        break;
        
      default: 
        break;

      }

      return retval;
    }


    public Class getColumnClass(int column)
    {
        return realModel.getColumnClass(column);
    }


    public int getColumnCount()
    {
        return realModel.getColumnCount();
    }


    public String getColumnName(int column)
    {
        return realModel.getColumnName(column);
    }


    public int getRowCount()
    {
        return realModel.getRowCount();
    }


    /**
     * Translates the view row through indexes; a row outside the array is logged at debug level 3
     * and yields null.
     */
    public Object getValueAt(int row, int column)
    {
        Object ret = null;
	try {
	  ret = realModel.getValueAt(indexes[row], column);
	}
	catch (ArrayIndexOutOfBoundsException e) {
	  debug.println("SortDecorator: Array Index Out of Bounds.", 3);
	  debug.println("SortDecorator: EXCEPTION! at row: " + row + ", column: " + column, 3);
	  ret = null;
	}


	return ret;
    }


    public boolean isCellEditable(int row, int column)
    {
        return realModel.isCellEditable(indexes[row], column);
    }


    public void removeTableModelListener(TableModelListener x)
    {
        realModel.removeTableModelListener(x);
    }


    /**
     * Edits go to whichever model row is currently shown at this view row.
     */
    public void setValueAt(Object aValue, int row, int column)
    {
        realModel.setValueAt(aValue, indexes[row], column);
    }


    /**
     * Needs at least three rows. Slots 1..c-1 are sorted and copied back while slot 0 keeps its
     * model row, so with 5 rows only view rows 1 to 4 can move.
     */
    public void sort(int column)
    {
        int c = getRowCount();

        if (c > 2) {
            QuickSort(column, 1, c-1);
	    for(int x = 1; x < this.indexes.length; ++x)
	      this.indexes[x] = this.qsort[x];
        }

    }


    /**
     * Swaps slots of qsort only; indexes stays unchanged until sort copies the result over.
     */
    public void swap(int a, int b)
    {
        int t = this.qsort[a];
        this.qsort[a] = this.qsort[b];
        this.qsort[b] = t;
    }


    /**
     * Any change from the wrapped model resets the order to unsorted, sized to the new row count.
     */
    public void tableChanged(TableModelEvent e)
    {
        allocate();
    }
}
