package fr.zalrolor.addons.constructs.parallelfor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.zalrolor.core.message.RawMessage;
import fr.zalrolor.core.scheduler.NotCreateObjectException;
import fr.zalrolor.utils.NeverHappendException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Tests du parallel for.
 */
public class ParallelTest {
	
	/** Les entiers 0 a 99 */
	private static final List<Integer> DATA = new ArrayList<Integer>();
	
	static {
		for (int i = 0; i < 100; i++) {
			DATA.add(i);
		}
	}
	
	/**
	 * Somme des elements multiplies par le premier parametre.
	 */
	public static final class ScaledSum extends AbstractParallelTask<Integer> {
		
		/**
		 * Constructeur appele par le Scheduler.
		 * @param parallel Reference sur le Parallel.
		 * @param range Le découpage de la donnee.
		 */
		public ScaledSum(final Parallel<Integer> parallel, final BlockedRange<Integer> range) {
			super(range);
		}
		
		@Override
		public void service(final BlockedRange<Integer> range) {
			long sum = 0;
			for (int i = range.getBegin(); i < range.getEnd(); i++) {
				sum += (Integer) range.getPars()[0] * range.getData().get(i);
			}
			range.getParallel().setResult(this, sum);
		}
		
		/**
		 * {@inheritDoc}
		 * @return le nombre de parties et la somme.
		 */
		@Override
		public Object summarize(final List<Object> objectList) {
			long sum = 0;
			for (Object part : objectList) {
				sum += (Long) part;
			}
			return new long[] {objectList.size(), sum};
		}
	}
	
	/**
	 * Tache sans le constructeur (Parallel, BlockedRange).
	 */
	public static final class NoCloneTask extends AbstractParallelTask<Integer> {
		
		/**
		 * Constructeur.
		 * @param range Le découpage de la donnee.
		 */
		public NoCloneTask(final BlockedRange<Integer> range) {
			super(range);
		}
		
		@Override
		public void service(final BlockedRange<Integer> range) {
			range.getParallel().setResult(this, null);
		}
		
		@Override
		public Object summarize(final List<Object> objectList) {
			return null;
		}
	}
	
	/**
	 * Lance un parallel for de ScaledSum.
	 * @param begin Indice debut.
	 * @param end Indice fin.
	 * @param grain Taille des intervales.
	 * @param factor Le parametre.
	 * @return le Parallel lance.
	 */
	private static Parallel<Integer> start(final int begin, final int end, final int grain, final int factor) {
		Parallel<Integer> parallel = new Parallel<Integer>();
		parallel.parallelFor(new ScaledSum(parallel, new BlockedRange<Integer>(parallel, begin, end, grain, DATA, factor)));
		return parallel;
	}
	
	/**
	 * Un parallel for decoupe en grains ou execute une seule fois.
	 */
	@Test(timeout = 10000)
	public void parallelForSplitsIntoGrainsOrRunsOnce() {
		assertArrayEquals(new long[] {15, 3 * 4950}, (long[]) start(0, 100, 7, 3).getResult());
		assertArrayEquals(new long[] {1, 2 * 45}, (long[]) start(0, 10, 10, 2).getResult());
	}
	
	/**
	 * Une plage hors de 0 plus courte que son grain est executee une seule fois.
	 */
	@Test(timeout = 10000)
	public void rangePastZeroShorterThanGrainRunsOnce() {
		assertArrayEquals(new long[] {1, 35}, (long[]) start(5, 10, 7, 1).getResult());
	}
	
	/**
	 * Plus d'operations simultanees que de processeurs, chacune avec son resultat.
	 */
	@Test(timeout = 10000)
	public void severalParallelsAtOnce() {
		int count = Runtime.getRuntime().availableProcessors() + 2;
		List<Parallel<Integer>> parallels = new ArrayList<Parallel<Integer>>();
		for (int k = 1; k <= count; k++) {
			parallels.add(start(0, 100, 7, k));
		}
		for (int k = 1; k <= count; k++) {
			assertArrayEquals(new long[] {15, k * 4950}, (long[]) parallels.get(k - 1).getResult());
		}
	}
	
	/**
	 * Sans le constructeur (Parallel, BlockedRange), le decoupage echoue.
	 */
	@Test
	public void taskWithoutCloneConstructorFails() {
		Parallel<Integer> parallel = new Parallel<Integer>();
		try {
			parallel.parallelFor(new NoCloneTask(new BlockedRange<Integer>(parallel, 0, 100, 7, DATA)));
			fail();
		} catch (NeverHappendException e) {
			assertTrue(e.getCause() instanceof NotCreateObjectException);
		}
	}
	
	/**
	 * Regles du decoupage et de l'egalite des BlockedRange.
	 */
	@Test
	public void blockedRangeRules() {
		assertEquals(4, new BlockedRange<Integer>(null, 0, 10, 3, DATA).getMaxChildCount());
		assertEquals(3, new BlockedRange<Integer>(null, 0, 9, 3, DATA).getMaxChildCount());
		assertTrue(new BlockedRange<Integer>(null, 0, 10, 10, DATA).isSplittable());
		assertFalse(new BlockedRange<Integer>(null, 0, 10, 11, DATA).isSplittable());
		BlockedRange<Integer> range = new BlockedRange<Integer>(null, 0, 10, 3, DATA);
		assertEquals(range, new BlockedRange<Integer>(null, 0, 10, 3, Arrays.asList(1)));
		assertNotEquals(range, new BlockedRange<Integer>(null, 0, 10, 4, DATA));
	}
	
	/**
	 * Un message qui n'est pas un BlockedRange est ignore (sinon ClassCastException).
	 */
	@Test
	public void nonRangeMessageIsDropped() {
		new ScaledSum(null, null).service(new RawMessage());
	}
	
}
