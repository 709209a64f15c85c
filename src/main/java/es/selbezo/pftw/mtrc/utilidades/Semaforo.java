package es.selbezo.pftw.mtrc.utilidades;

import java.io.Serializable;

/**
 * Esta clase permite controlar un sem&aacute;foro para el uso de multithreading y no tener
 * problemas de acceso.
 */
public class Semaforo implements Serializable
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A value of 1 means green and 0 means red. Repeated green() calls raise it above 1, and then
	 * that many red() calls pass without waiting.
	 */
	int count = 1;

	/**
	 * M&eacute;todo que pone el sem&aacute;foro en rojo, esperando previamente a que se
	 * ponga en verde si ya estaba en rojo.
	 */
	public synchronized void red()
	{
		synchronized (this)
		{
			boolean interrumpido = false;
			// A loop rather than an if: after waking, another thread may already have taken the
			// semaphore, so count is checked again.
			while (count == 0)
			{
				try
				{
					this.wait();
				}
				catch (InterruptedException ie)
				{
					FuncionesUtiles.getFuncionesUtiles().muestraError("caught InterruptedException in wait()");
					// The interrupt is remembered and waiting goes on. The interrupt status is
					// restored once the semaphore is taken.
					interrumpido = true;
				}
			}
			count--;
			if (interrumpido)
				Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * M&eacute;todo que fuerza el cambio de color del sem&aacute;foro a verde notificando este
	 * cambio y liberando recursos.
	 */
	public synchronized void green()
	{
		synchronized (this)
		{
			count++;
			// A waiting thread is notified only on the change from 0 to 1, when waiters can exist.
			if (count == 1)
			{
				this.notify();
			}
		}
	}
	
	/**
	 * Devuelve el estado del sem&aacute;foro.
	 * @return true si el sem&aacute;foro est&aacute; en rojo.
	 */
	public synchronized boolean isRed()
	{
		boolean result;
		synchronized (this)
		{
			result = (count == 0);
		}
		return result;
	}
}
