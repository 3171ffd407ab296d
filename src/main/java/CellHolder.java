/*
 * Pairs an index with text; cellComponent stays null until set elsewhere.
 */
import javax.swing.JComponent;

class CellHolder {

	int cellIndex;
	String cellText;
	JComponent cellComponent;

	CellHolder(int index, String text) {
		cellIndex = index;
		cellText = text;
	}

}
