/*
 * Holds a computed route as a blocking deque of points, filled front-first so it starts at the
 * origin.
 */
package evdedex.model.update;

import java.util.concurrent.LinkedBlockingDeque;

public class PathfinderRoute extends LinkedBlockingDeque<PathfinderRoutePoint>{

	private static final long serialVersionUID = 4264240081377065926L;

	@Override
	public void addFirst(PathfinderRoutePoint e) {
		super.addFirst(e);
	}

}
