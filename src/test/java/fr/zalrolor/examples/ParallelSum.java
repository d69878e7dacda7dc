package fr.zalrolor.examples;

import fr.zalrolor.addons.constructs.parallelfor.AbstractParallelTask;
import fr.zalrolor.addons.constructs.parallelfor.BlockedRange;
import fr.zalrolor.addons.constructs.parallelfor.Parallel;
import fr.zalrolor.core.ThreadExecuterSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Exemple: somme des entiers donnes en ligne de commande par un parallel for.
 */
public final class ParallelSum {
	
	/**
	 * Tache qui somme une partie de la liste.
	 */
	public static final class SumTask extends AbstractParallelTask<Integer> {
		
		/**
		 * Constructeur, appele aussi par le Scheduler pour chaque partie.
		 * @param parallel Reference sur le Parallel.
		 * @param range Le découpage de la donnee.
		 */
		public SumTask(final Parallel<Integer> parallel, final BlockedRange<Integer> range) {
			super(range);
		}
		
		@Override
		public void service(final BlockedRange<Integer> range) {
			long sum = 0;
			for (int i = range.getBegin(); i < range.getEnd(); i++) {
				sum += range.getData().get(i);
			}
			range.getParallel().setResult(this, sum);
		}
		
		@Override
		public Object summarize(final List<Object> objectList) {
			long sum = 0;
			for (Object part : objectList) {
				sum += (Long) part;
			}
			return sum;
		}
	}
	
	/**
	 * Constructeur prive.
	 */
	private ParallelSum() {
		super();
	}
	
	/**
	 * Affiche la somme des entiers donnes.
	 * @param args les entiers a sommer.
	 */
	public static void main(final String[] args) {
		List<Integer> data = new ArrayList<Integer>();
		for (String arg : args) {
			data.add(Integer.valueOf(arg));
		}
		Parallel<Integer> parallel = new Parallel<Integer>();
		int grain = ThreadExecuterSingleton.getInstance().div(data.size());
		BlockedRange<Integer> range = new BlockedRange<Integer>(parallel, 0, data.size(), grain, data);
		parallel.parallelFor(new SumTask(parallel, range));
		System.out.println(parallel.getResult());
		// Les threads des pools ne sont pas des demons.
		System.exit(0);
	}
	
}
