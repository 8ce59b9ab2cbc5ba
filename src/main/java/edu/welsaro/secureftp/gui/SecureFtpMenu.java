/*
 * Builds the program's menu bar with Connection, Options, Bookmarks and Help menus and installs it
 * on the parent applet. The constructor builds every menu, puts the connection items into their
 * idle state, and then replays saved preferences. The theme and transfer-mode radio items are kept
 * in parallel vectors of items and listeners, so a stored index can select an item and run its
 * listener as if it had been clicked. Bookmark items sit after three fixed entries (Add, Edit and
 * a separator), so each index-based bookmark method adds 3 to its index. The protected methods let
 * other classes switch the connection items and keep the bookmark items in step with the bookmark
 * list. A theme change installs a Metal theme and then walks the component trees to refresh their
 * UI.
 */
package edu.welsaro.secureftp.gui;

import edu.welsaro.secureftp.Constants;
import edu.welsaro.secureftp.data.Bookmark;
import edu.welsaro.secureftp.data.BookmarkVector;
import edu.welsaro.secureftp.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SecureFtpMenu extends JMenuBar implements Constants 
{
	private JMenu connection, options, bookmarks, mode, theme, help;
	private JMenuItem openMI, closeMI, exitMI; // connection
	private JMenuItem autoMI, asciiMI, binaryMI; // mode
	private JMenuItem blueberryThemeMI, cherryThemeMI, limeThemeMI, grapeThemeMI, 
		tangerineThemeMI, otherThemeMI; // theme
	private JMenuItem proxyMI, sessionMI; // options
	private JMenuItem addBookmarkMI, editBookmarkMI; // bookmark
	private JMenuItem helpMI; // help
	private JMenuItem aboutMI; // about
	/**
	 * Listeners are kept in fields so they can be stored in the action vectors and called directly
	 * when preferences are replayed.
	 */
	private ActionListener autoListener, asciiListener, binaryListener, blueberryListener, 
		cherryListener, limeListener, grapeListener, tangerineListener, otherListener;
	private ButtonGroup modeGroup = new ButtonGroup();
	private ButtonGroup themeGroup = new ButtonGroup();
	/**
	 * Custom colour for the "Other" theme. When it is non-null, the Other listener uses it instead
	 * of opening the chooser. It is filled from preferences at startup and cleared once applied.
	 */
	private Color selectedColor = null;
	/**
	 * The item and action vectors are parallel. Index i of the item vector and index i of the
	 * action vector belong to the same choice, and i is the number stored in preferences.
	 */
	private Vector modeItemVector = new Vector();
	private Vector modeActionVector = new Vector();
	private Vector themeItemVector = new Vector();
	private Vector themeActionVector = new Vector();
	/**
	 * Bookmark list read once from the parent while the Bookmarks menu is built.
	 */
	private BookmarkVector bv;
	private SecureFtpApplet parent;
	
	/**
	 * The order of steps matters. The menus must exist before openConnectionMI and setMenuPrefs
	 * touch their items and vectors, and the mode replay calls parent.getServerUtil(), so the
	 * parent must already provide it.
	 */
	public SecureFtpMenu(SecureFtpApplet parent) 
	{
		super();
		this.parent = parent;
		
		getAccessibleContext().setAccessibleName("Menus");
		
		add(getConnectionMenu());
		add(getOptionsMenu());
		add(getBookmarksMenu());
		add(getMyHelpMenu());

		// Starts disconnected: Open and Bookmarks are enabled and Close is disabled.
		openConnectionMI();
		
		setMenuPrefs();
		
		// set special osx properties
		if(System.getProperty("os.name").startsWith("Mac") && this.parent.isApplication()) 
		{
			// Set only for a standalone application on Mac OS; in an applet the system property is
			// left alone.
			System.setProperty("com.apple.macos.useScreenMenuBar", "true"); 
		}
		
		updateUI();
		
		// The menu bar installs itself on the parent, so callers only need to construct it.
		parent.setJMenuBar(this);
	}
	
	/**
	 * Appends a menu item for a newly added bookmark. Its tooltip reads "host - user", with the
	 * localised unknown text when the username is empty. Edit Bookmarks becomes enabled once the
	 * menu holds more than its three fixed entries, so adding the first bookmark takes the count
	 * from 3 to 4 and enables it.
	 */
	protected void addBookmark(Bookmark bookmark) 
	{
		LString unknown = new LString("unknown.msg", "unknown");
		
		JMenuItem item = bookmarks.add(new JMenuItem(bookmark.getName()));
		
		String un = bookmark.getUsername().equals("") 
			? "<" + unknown.getString() + ">"
			: bookmark.getUsername();
			
		item.setToolTipText(bookmark.getHostname() + " - " + un);
		item.addActionListener(new BookmarkListener(parent, bookmark));
		
		// add bookmark, edit bookmarks and separator: (+3)
		if(bookmarks.getItemCount() > 3) 
			editBookmarkMI.setEnabled(true);
	}
	
	private void closeConnection() 
	{
		parent.getServerUtil().closeConnection();
	}
	
	/**
	 * Sets the connected state: Close is enabled, while Open and Bookmarks are disabled.
	 */
	protected void closeConnectionMI() 
	{
		openMI.setEnabled(false);
		closeMI.setEnabled(true);
		bookmarks.setEnabled(false);
	}
	
	/**
	 * Disables Open, Close and the Bookmarks menu together.
	 */
	protected void disableConnectionMI() 
	{
		openMI.setEnabled(false);
		closeMI.setEnabled(false);
		bookmarks.setEnabled(false);
	}
	
	/**
	 * Updates the text and tooltip of an existing bookmark item in place; the action listener is
	 * left as it is. List index 0 maps to menu item 3.
	 */
	protected void editBookmark(Bookmark bookmark, int index) 
	{
		JMenuItem item = bookmarks.getItem(index + 3); // offset for add bookmark, edit bookmarks and separator: (+3)
		
		item.setText(bookmark.getName());
		
		// Here an empty username shows the literal "<unknown>" rather than a localised string.
		String un = bookmark.getUsername().equals("") ? "<unknown>" : bookmark.getUsername();
		item.setToolTipText(bookmark.getHostname() + " - " + un);
	}
	
	/**
	 * The count includes the three fixed entries, so a list of two bookmarks gives 5.
	 */
	protected int getBookmarkCount() 
	{
		return bookmarks.getItemCount();
	}
	
	/**
	 * Creates the Bookmarks menu with its two fixed items and a separator, then one item per saved
	 * bookmark. Accelerators use Ctrl, or the Meta (Command) key on Mac OS.
	 */
	private JMenu getBookmarksMenu() 
	{
		bookmarks = new JMenu(new LString("menu.bookmarks.label", "Bookmarks").getString());
		bookmarks.setMnemonic(
			new LString("menu.bookmarks.mnemonic", "B").getFirstChar());
		
		addBookmarkMI = bookmarks.add(new JMenuItem(
			new LString("menu.add_bookmark.label", "Add Bookmark ...").getString()));
		addBookmarkMI.setMnemonic(
			new LString("menu.add_bookmark.mnemonic", "A").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			addBookmarkMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			addBookmarkMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.META_MASK));
		}
		
		addBookmarkMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				new AddBookmarkDialog(parent);
			}
		});

		editBookmarkMI = bookmarks.add(new JMenuItem(
			new LString("menu.edit_bookmarks.label", "Edit Bookmarks ...").getString()));
			
		editBookmarkMI.setMnemonic(
			new LString("menu.edit_bookmarks.mnemonic", "E").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			editBookmarkMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			editBookmarkMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.META_MASK));
		}
		
		editBookmarkMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				new EditBookmarksDialog(parent);
			}
		});
		
		// The separator is the third fixed entry; the +3 offset used elsewhere counts it.
		bookmarks.addSeparator();
		
		bv = parent.getBookmarks();
		
		// With no bookmarks saved there is nothing to edit, so Edit Bookmarks starts disabled.
		if(bv.size() == 0) 
			editBookmarkMI.setEnabled(false);
		
		Bookmark bm;
		// Items are added in list order, so list index i always lands at menu index i + 3.
		for(int i = 0; i < bv.size(); i++) 
		{
			bm = (Bookmark)bv.get(i);
			
			String un = bm.getUsername().equals("") 
				? new LString("unknown_host.tooltip", "<unknown>").getString() 
				: bm.getUsername();
			
			JMenuItem item = bookmarks.add(new JMenuItem(bm.getName()));
			item.setToolTipText(bm.getHostname() + " - " + un);
			item.addActionListener(new BookmarkListener(parent, bm));
		}
		
		// *** end bookmarks menu ***
		
		return bookmarks;
	}

	/**
	 * Creates the Connection menu with Open, Close, a separator and Exit. Each item gets a
	 * mnemonic and a Ctrl or Meta accelerator chosen by the OS name.
	 */
	private JMenu getConnectionMenu() 
	{
		connection = new JMenu(new LString("menu.connection.label", "Connection").getString());
		connection.setMnemonic(
			new LString("menu.connection.mnemonic", "C").getFirstChar());
		
		openMI = connection.add(new JMenuItem(
			new LString("menu.open.label", "Open ...").getString()));
		openMI.setMnemonic(
			new LString("menu.open.mnemonic", "O").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			openMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			openMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.META_MASK));
		}
		
		openMI.getAccessibleContext().setAccessibleDescription("Connect to FTP server");
		openMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				openConnectionDialog();
			}
		});

		closeMI = connection.add(new JMenuItem(
			new LString("menu.close.label", "Close").getString()));
		closeMI.setMnemonic(
			new LString("menu.close.mnemonic", "l").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			closeMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			closeMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.META_MASK));
		}
		
		// Close starts disabled; openConnectionMI and closeConnectionMI switch it later.
		closeMI.setEnabled(false);
		closeMI.getAccessibleContext().setAccessibleDescription("Disconnect from FTP server");
		closeMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				closeConnection();
			}
		});
	
		connection.addSeparator();
		exitMI = connection.add(new JMenuItem(
			new LString("menu.exit.label", "Exit").getString()));
		exitMI.setMnemonic(
			new LString("menu.exit.mnemonic", "E").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.META_MASK));
		}
		
		exitMI.getAccessibleContext().setAccessibleDescription("Exit");
		exitMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				// Before the JVM exits with status 0, any live connection is disconnected and
				// preferences are saved.
				if(parent.getFtpNet() != null && parent.getFtpNet().isConnected()) 
					parent.getFtpNet().disconnect();
				
				parent.savePrefs();
				
				System.exit(0);
			}
		});
		// exit is only enabled when run as application
		if(!parent.isApplication()) exitMI.setEnabled(false);
		
		// *** end connection menu ***
		
		return connection;
	}
	
	/**
	 * Creates the Transfer Mode radio submenu. Each listener sends a mode letter to the server
	 * utility (U, B or A) and mirrors index 0, 1 or 2 on the toolbar when one exists. It then
	 * persists that index, and this also happens when preferences are replayed at startup.
	 */
	private JMenu getModeMenu() 
	{
		mode = new JMenu(new LString("menu.transfer.label", "Transfer Mode").getString());
		mode.setMnemonic(
			new LString("menu.transfer.mnemonic", "M").getFirstChar());
		
		autoMI = mode.add(new JRadioButtonMenuItem(
			new LString("menu.auto.label", "Auto").getString()));
		autoMI.setMnemonic(
			new LString("menu.auto.mnemonic", "u").getFirstChar());
		autoMI.getAccessibleContext().setAccessibleDescription("Auto mode");
		autoMI.addActionListener(autoListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				parent.getServerUtil().setMode("U");
				if(parent.getToolBar() != null) parent.getToolBar().setMode(0);
				writeModePrefs(0);
			}
		});
		
		binaryMI = mode.add(new JRadioButtonMenuItem(
			new LString("menu.binary.label", "Binary").getString()));
		binaryMI.setMnemonic(
			new LString("menu.binary.mnemonic", "B").getFirstChar());
		binaryMI.getAccessibleContext().setAccessibleDescription("Binary mode");
		binaryMI.addActionListener(binaryListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				parent.getServerUtil().setMode("B");
				if(parent.getToolBar() != null) parent.getToolBar().setMode(1);
				writeModePrefs(1);
			}
		});
		
		asciiMI = mode.add(new JRadioButtonMenuItem(
			new LString("menu.ascii.label", "Text").getString()));
		asciiMI.setMnemonic(
			new LString("menu.ascii.mnemonic", "x").getFirstChar());
		asciiMI.getAccessibleContext().setAccessibleDescription("Figure out which mode to transfer data");
		asciiMI.addActionListener(asciiListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				parent.getServerUtil().setMode("A");
				if(parent.getToolBar() != null) parent.getToolBar().setMode(2);
				writeModePrefs(2);
			}
		});
		
		// The order Auto, Binary, Text defines the mode indexes 0 to 2 used by setMode and
		// setModeFromPrefs.
		modeItemVector.addElement(autoMI);
		modeItemVector.addElement(binaryMI);
		modeItemVector.addElement(asciiMI);
		
		modeActionVector.addElement(autoListener);
		modeActionVector.addElement(binaryListener);
		modeActionVector.addElement(asciiListener);
		
		// add items to button group
		modeGroup.add(autoMI);
		// The ButtonGroup keeps the three mode items mutually exclusive.
		modeGroup.add(binaryMI);
		modeGroup.add(asciiMI);
		
		return mode;
	}
	
	/**
	 * Creates the Help menu with Help, a separator and About.
	 */
	private JMenu getMyHelpMenu() 
	{
		help = new JMenu(new LString("menu.help.label", "Help").getString());
		help.setMnemonic(
			new LString("menu.help.mnemonic", "H").getFirstChar());
		
		helpMI = help.add(new JMenuItem(
			new LString("menu.help_contents.label", "Help ...").getString()));
		helpMI.setMnemonic(
			new LString("menu.help_contents.mnemonic", "p").getFirstChar());
		helpMI.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event) 
			{
				parent.displayHelp();
			}
		});
		
		help.addSeparator();
		
		aboutMI = help.add(new JMenuItem(
			new LString("menu.about.label", "About Secure FTP ...").getString()));
		aboutMI.getAccessibleContext().setAccessibleDescription("Display About info");
		aboutMI.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event) 
			{
				new AboutBox(parent);
			}
		});
		
		return help;
	}
	
	/**
	 * Creates the Options menu: the mode submenu, Proxy, then the Theme submenu (not on Mac OS), a
	 * separator and Session Log.
	 */
	private JMenu getOptionsMenu() 
	{
		options = new JMenu(new LString("menu.options.label", "Options").getString());
		options.setMnemonic(
			new LString("menu.options.mnemonic", "O").getFirstChar());
		
		options.add(getModeMenu());
		
		proxyMI = options.add(new JMenuItem(
			new LString("menu.proxy.label", "Proxy ...").getString()));
		proxyMI.setMnemonic(
			new LString("menu.proxy.mnemonic", "y").getFirstChar());
		proxyMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				// display proxy dialog
				new ProxyDialog(parent);
			}
		});
		
		// theming is not offered on Mac
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			// On Mac OS the theme menu is never built, so the theme vectors stay empty.
			options.add(getThemeMenu());
		}
		
		options.addSeparator();
		
		sessionMI = options.add(new JMenuItem(
			new LString("menu.session.label", "Session Log ...").getString()));
		sessionMI.setMnemonic(
			new LString("menu.session.mnemonic", "S").getFirstChar());
		
		// set accelerator key combination
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			sessionMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
		} 
		else 
		{
			sessionMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.META_MASK));
		}
		
		sessionMI.getAccessibleContext().setAccessibleDescription("Display server responses");
		sessionMI.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				// Shows the session log frame, then revalidates its scroll pane and the desktop
				// pane so the layout is recomputed.
				parent.getSessionLoggingFrame().setVisible(true);
				parent.getSessionLoggingFrame().getScrollPane().revalidate();
				parent.getDesktopPane().revalidate();
			}
		});
		return options;
	}
	
	/**
	 * Creates the Theme radio submenu. Each preset listener builds a Theme from three colours and
	 * installs it through setTheme. It then stores its index with the middle colour, for example
	 * index 1 with (204, 153, 153) for Cherry.
	 */
	private JMenu getThemeMenu() 
	{
		theme = new JMenu(new LString("menu.theme.label", "Theme").getString());
		theme.setMnemonic(
			new LString("menu.theme.mnemonic", "T").getFirstChar());
		
		blueberryThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_blueberry.label", "Blueberry").getString()));
		blueberryThemeMI.addActionListener(blueberryListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				Color blueberry = new Color(85, 150, 200);
				setTheme(new Theme(
					new Color(64, 109, 148), 
					blueberry, 
					new Color(130, 170, 240)
					));
				writeThemePrefs(0, blueberry);
			}
		});
		
		cherryThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_cherry.label", "Cherry").getString()));
		cherryThemeMI.addActionListener(cherryListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				Color cherry = new Color(204, 153, 153);
				setTheme(new Theme(
					new Color(153, 102, 102), 
					cherry, 
					new Color(255, 204, 204)
					));
				writeThemePrefs(1, cherry);
			}
		});
		
		grapeThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_grape.label", "Grape").getString()));
		grapeThemeMI.addActionListener(grapeListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				Color grape = new Color(153, 153, 204);
				setTheme(new Theme(
					new Color(102, 102, 153), 
					grape, 
					new Color(204, 204, 255)
					));
				writeThemePrefs(2, grape);
			}
		});
		
		limeThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_lime.label", "Lime").getString()));
		limeThemeMI.addActionListener(limeListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				Color lime = new Color(153, 204, 153);
				setTheme(new Theme(
					new Color(102, 153, 102), 
					lime, 
					new Color(204, 255, 204)
					));
				writeThemePrefs(3, lime);
			}
		});
		
		tangerineThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_tangerine.label", "Tangerine").getString()));
		tangerineThemeMI.addActionListener(tangerineListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				Color tangerine = new Color(239, 151, 50);
				setTheme(new Theme(
					new Color(200, 100, 70), 
					tangerine, 
					new Color(255, 200, 160)
					));
				writeThemePrefs(4, tangerine);
			}
		});
		
		theme.addSeparator();
		
		otherThemeMI = theme.add(new JRadioButtonMenuItem(
			new LString("menu.theme_other.label", "Other ...").getString()));
		otherThemeMI.addActionListener(otherListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				// Opens the colour chooser, starting at the Metal desktop colour, only when no
				// colour is pending. At startup a colour restored from preferences skips the
				// dialog.
				if(selectedColor == null) 
				{
					selectedColor = JColorChooser.showDialog(
						parent.getContentPane(), 
						"Color Selection", 
						MetalLookAndFeel.getDesktopColor());
				}
				
				// A cancelled chooser returns null, so no theme is applied and no preference is
				// written.
				if(selectedColor != null) 
				{
					setTheme(new Theme(
						new Color(102, 102, 102), 
						selectedColor, 
						new Color(204, 204, 204)
						));
					
					writeThemePrefs(5, selectedColor);
					// Cleared so that the next click on Other opens the chooser again.
					selectedColor = null;
				}
			}
		});
		
		// The vector order blueberry, cherry, grape, lime, tangerine, other matches the indexes 0
		// to 5 that the listeners write to preferences.
		themeItemVector.addElement(blueberryThemeMI);
		themeItemVector.addElement(cherryThemeMI);
		themeItemVector.addElement(grapeThemeMI);
		themeItemVector.addElement(limeThemeMI);
		themeItemVector.addElement(tangerineThemeMI);
		themeItemVector.addElement(otherThemeMI);
		
		themeActionVector.addElement(blueberryListener);
		themeActionVector.addElement(cherryListener);
		themeActionVector.addElement(grapeListener);
		themeActionVector.addElement(limeListener);
		themeActionVector.addElement(tangerineListener);
		themeActionVector.addElement(otherListener);
		
		// add menu items to button group
		themeGroup.add(blueberryThemeMI);
		// The ButtonGroup keeps exactly one theme item selected at a time.
		themeGroup.add(cherryThemeMI);
		themeGroup.add(grapeThemeMI);
		themeGroup.add(limeThemeMI);
		themeGroup.add(tangerineThemeMI);
		themeGroup.add(otherThemeMI);
		
		return theme;
	}
	
	/**
	 * Replaces the item instead of moving it: a fresh item with a new listener is built, the old
	 * one is removed and the new one is inserted. newIndex counts positions after the removal, so
	 * moving from 0 to 2 removes menu item 3 and inserts at menu item 5.
	 */
	protected void moveBookmark(Bookmark bookmark, int oldIndex, int newIndex) 
	{
		JMenuItem item = new JMenuItem(bookmark.getName());
		item.addActionListener(new BookmarkListener(parent, bookmark));
		
		String un = bookmark.getUsername().equals("") ? "<unknown>" : bookmark.getUsername();
		item.setToolTipText(bookmark.getHostname() + " - " + un);
		
		bookmarks.remove(oldIndex + 3);
		bookmarks.insert(item, newIndex + 3);
	}
	
	private void openConnectionDialog() 
	{
		parent.getServerUtil().openConnectionDialog();
	}
	
	/**
	 * Sets the disconnected state: Open and Bookmarks are enabled and Close is disabled.
	 */
	protected void openConnectionMI() 
	{
		openMI.setEnabled(true);
		closeMI.setEnabled(false);
		bookmarks.setEnabled(true);
	}
	
	/**
	 * Removes the bookmark item at list index + 3 and repaints the menu.
	 */
	protected void removeBookmark(int index) 
	{
		// add bookmark, edit bookmarks and separator: (+3)
		bookmarks.remove(index + 3);
		
		bookmarks.repaint();
		
		// Edit Bookmarks stays enabled only while at least one bookmark item remains past the
		// three fixed entries.
		editBookmarkMI.setEnabled( bookmarks.getItemCount() > 3 );
	}
	
	/**
	 * Restores the theme and transfer mode from preferences.
	 */
	private void setMenuPrefs() 
	{
		int tI = parent.getPrefs().getThemeIndex();
		
		// grab current theme color
		if(tI == 5) selectedColor = parent.getPrefs().getThemeColor();
		
		// The theme is skipped on Mac OS because the theme vectors are empty there, and elementAt
		// would throw.
		if(!System.getProperty("os.name").startsWith("Mac")) 
		{
			// apply theme settings
			setThemeFromPrefs(tI);
		}
		
		// get current Transfer Mode
		int mI = parent.getPrefs().getTransferMode();
		
		// select transfer mode
		setModeFromPrefs(mI);
	}
	
	/**
	 * Only selects the radio item. setSelected fires no ActionEvent, so the server mode, the
	 * toolbar and the preferences are left unchanged.
	 */
	protected void setMode(int index) 
	{
		((JRadioButtonMenuItem)modeItemVector.elementAt(index)).setSelected(true);
	}
	
	/**
	 * Selects the item and then runs its listener with the command "preference". This sets the
	 * server mode and the toolbar and rewrites the mode preference.
	 */
	protected void setModeFromPrefs(int index) 
	{
		((JRadioButtonMenuItem)modeItemVector.elementAt(index)).setSelected(true);
		((ActionListener)modeActionVector.elementAt(index)).actionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preference")
			);
	}
	
	/**
	 * Makes the theme current and reinstalls the Metal look and feel so UIManager picks it up. A
	 * failure is only logged, and the components are refreshed either way.
	 */
	protected void setTheme(DefaultMetalTheme theme) 
	{
		MetalLookAndFeel.setCurrentTheme(theme);
		
		try 
		{
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} 
		catch(UnsupportedLookAndFeelException ulfe) 
		{
			debug.println("problem setting theme");
		}
		
		// The menu bar is refreshed too: at start it is not yet in the content pane, and in the
		// applet it never is.
		updateComponents(parent.getContentPane());
		updateComponents(this);
	}
	
	/**
	 * Same replay pattern as setModeFromPrefs, for the theme vectors. The index must be 0 to 5.
	 */
	private void setThemeFromPrefs(int index) 
	{
		((JRadioButtonMenuItem)themeItemVector.elementAt(index)).setSelected(true);
		((ActionListener)themeActionVector.elementAt(index)).actionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preference")
			);
	}
	
	/**
	 * Recursively calls updateUI on a component and its descendants. A JButton is skipped together
	 * with anything inside it. A JMenu is walked through getMenuComponents, because its items live
	 * in its popup rather than as ordinary children. Anything that is not a Container stops the
	 * recursion.
	 */
	protected void updateComponents(Component component) 
	{
		if(component instanceof JButton) 
			return;
		else if(component instanceof JComponent) 
			((JComponent)component).updateUI();
		
		final Component[] comps;
		
		if(component instanceof JMenu) 
		{
			comps = ((JMenu)component).getMenuComponents();
		} 
		else if(component instanceof Container) 
		{
			comps = ((Container)component).getComponents();
		} 
		else 
			return;
		
		for(int i = 0; i < comps.length; i++) 
			updateComponents(comps[i]);
	}
	
	/**
	 * The new mode is set in memory before writing. If the write fails, the value stays set and
	 * the exception message is shown in an ErrorDialog.
	 */
	private void writeModePrefs(int mode) 
	{
		parent.getPrefs().setTransferMode(mode);
		try 
		{
			parent.getPrefs().writePreferences();
		} 
		catch(Exception e) 
		{
			new ErrorDialog(e.getMessage(), "Failed To Write Preferences");
		}
	}
	
	/**
	 * Stores both the index and the colour. For presets the colour is the middle Theme colour; for
	 * Other it is the chosen colour that index 5 later restores.
	 */
	private void writeThemePrefs(int index, Color color) 
	{
		parent.getPrefs().setThemeIndex(index);
		parent.getPrefs().setThemeColor(color);
		try 
		{
			parent.getPrefs().writePreferences();
		} 
		catch(Exception e) 
		{
			new ErrorDialog(e.getMessage(), "Failed To Write Preferences");
		}
	}
}
