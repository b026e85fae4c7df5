/*
 * Receives a list through one of two methods, one taking ArrayList and one taking List.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface ListConsumer {

	void acceptArrayList(ArrayList list);

	void acceptList(List list);
}
