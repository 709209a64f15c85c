package es.selbezo.pftw.mtrc.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Piezas de utilidades: sem&aacute;foro, mapas y serializador.
 */
public class UtilidadesTest {

	/** Hilo que pone en rojo un sem&aacute;foro ya en rojo; vuelve cuando est&aacute; esperando */
	private static Thread esperaEnRojo(final Semaforo s, final AtomicBoolean interrumpido) throws Exception {
		Thread t = new Thread() {
			@Override
			public void run() {
				s.red();
				interrumpido.set(isInterrupted());
			}
		};
		t.start();
		// Waiting for WAITING ensures the notify or interrupt reaches the thread inside its wait,
		// not before it.
		while (t.getState() != Thread.State.WAITING)
			Thread.sleep(1);
		return t;
	}

	/** Un despertar sin verde no deja pasar al hilo */
	@Test
	public void semaforoSinVerdeNoDejaPasar() throws Exception {
		Semaforo s = new Semaforo();
		s.red();
		Thread t = esperaEnRojo(s, new AtomicBoolean());
		// Holding the monitor of s is required for notifyAll and simulates a wakeup without green.
		synchronized (s) {
			s.notifyAll();
		}
		t.join(100);
		assertTrue(t.isAlive());
		s.green();
		t.join();
		// The thread that passed set the semaphore red again.
		assertTrue(s.isRed());
	}

	/** Interrumpido en rojo, el hilo sigue esperando al verde y conserva la interrupcion */
	@Test
	public void semaforoInterrumpidoEsperaAlVerde() throws Exception {
		Semaforo s = new Semaforo();
		s.red();
		AtomicBoolean interrumpido = new AtomicBoolean();
		Thread t = esperaEnRojo(s, interrumpido);
		// The interrupt must not let the thread through while the light is red.
		t.interrupt();
		t.join(100);
		assertTrue(t.isAlive());
		s.green();
		t.join();
		assertTrue(interrumpido.get());
		assertTrue(s.isRed());
	}

	/** containsKey, remove y putAll usan las mismas claves que get y put */
	@Test
	public void hashmapExConClavesDeTexto() {
		HashmapEx m = new HashmapEx();
		m.put("a", 1);
		assertTrue(m.containsKey("a"));
		m.putAll(Collections.singletonMap("b", 2));
		assertEquals(2, m.get("b"));
		assertEquals(1, m.remove("a"));
		assertFalse(m.containsKey("a"));
	}

	/** Una clave con valor null esta en el mapa */
	@Test
	public void hashMapNoCaseConValorNull() {
		Map<String, String> m = new HashMapNoCase<String, String>();
		m.put("Clave", null);
		// Must hold even though get returns null for this key.
		assertTrue(m.containsKey("CLAVE"));
		assertFalse(m.containsKey("OTRA"));
	}

	/** El serializador se serializa con un fichero abierto */
	@Test
	public void hugeSerializerConFicheroAbierto() throws Exception {
		HugeSerializer h = new HugeSerializer();
		h.guardaObjeto("uno");
		// Serializing must not throw while the file is open, and the object still works
		// afterwards.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(h);
		assertEquals("uno", h.recuperaObjeto());
		h.finalizaClase();
	}
}
