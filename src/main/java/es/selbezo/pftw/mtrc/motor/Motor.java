package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.Transformaciones;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.Modelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.Sesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.SesionCloned;
import es.selbezo.pftw.mtrc.procesadorReglas.Comprobaciones;
import es.selbezo.pftw.mtrc.procesadorReglas.Funciones;
import es.selbezo.pftw.mtrc.procesadorReglas.GestionReglas;
import es.selbezo.pftw.mtrc.procesadorReglas.IFunciones;
import es.selbezo.pftw.mtrc.procesadorReglas.IGestionReglas;
import es.selbezo.pftw.mtrc.procesadorReglas.OperacionesV2;
import es.selbezo.pftw.mtrc.puente.GestionOperaciones;
import es.selbezo.pftw.mtrc.puente.IGestionOperaciones;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.Serializer;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IOperaciones;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Implementacion de IMotor
 */
public class Motor implements IMotor {
	private static final long serialVersionUID = 1L;

	/** TimeOut para el swap */
	protected int timeOutSwap = 0;
	/** Hilo encargado de gestionar el swap */
	protected HiloSwapThread hiloSwap = null;

	/** Lista de modelos disponibles */
	private static volatile ConcurrentMap<String, IModelo> listaModelosDisponibles = null;
	/** Listas de sesiones */
	private static volatile ConcurrentMap<String, ISesion> listaSesiones = null;

	/** Clase para la gestion de Operaciones */
	private IGestionOperaciones claseGestionOperaciones = null;
	/** Clase para la gestion de Reglas */
	private IGestionReglas claseGestionReglas = null;
	/** Clase para gestion de las Comprobaciones */
	private Comprobaciones claseComprobaciones = null;
	/** Clase para la gestion de las Funciones */
	private Funciones claseFunciones = null;
	/** Clase para la gestion de las Transformaciones */
	private ITransformaciones claseTransformaciones = null;

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			// Both maps are static, so every Motor shares them; calling init again discards any
			// sessions and models already registered.
			listaModelosDisponibles = new ConcurrentHashMap<String, IModelo>();
			listaSesiones = new ConcurrentHashMap<String, ISesion>();

			// Sacamos los parámetros del array de parametros

			// Time Out para el swap
			try {
				// parametros[0] must be an Integer. A null or empty array or another type lands in
				// the inner catch and leaves swap disabled instead of failing init.
				this.timeOutSwap = (Integer) parametros[0];
				// Zero or a negative value starts no swap thread, so sessions are never written to
				// disk.
				if(this.timeOutSwap > 0) {
					hiloSwap = new HiloSwapThread(this);
					hiloSwap.start();
				}
			}
			catch(Exception ex) {
				timeOutSwap = 0; // Desactivamos el swap si ocurre algún error con los parámetros...
				FuncionesUtiles.getFuncionesUtiles().muestraAviso("No se pudo establecer timeoutSwap...");
			}
		}
		catch(Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Recuperamos la sesion indicada
	 * @param id Id de la sesion
	 * @param aliasModelo Modelo a utilizar en esta sesion
	 * @return La sesion solicitada
	 * @throws Exception
	 */
	@Override
	public ISesion getSesion(String id, String aliasModelo) throws Exception {
		return getSesion(id, aliasModelo, false);
	}
	
	/**
	 * Recuperamos la sesion indicada
	 * @param id Id de la sesion
	 * @param aliasModelo Modelo a utilizar en esta sesion
	 * @param vengoDelSwap indica si se va a realizar o ya se ha realizado un unswap
	 * @return La sesion solicitada
	 * @throws Exception
	 */
	protected synchronized ISesion getSesion(String id, String aliasModelo, boolean vengoDelSwap) throws Exception {
		// A session that is present but has no model has been swapped out. It is restored from
		// disk and then looked up once more.
		ISesion s = listaSesiones.get(id);

		// Comprobamos que la sesiones existe y esta inicializada
		if(s == null || s.getModelo() == null) {
			if(s == null || vengoDelSwap)
				throw new Exception("Sesion " + id + " no encontrada!!!");

			s = null;

			unSwap(id, aliasModelo); // Comprobramos si existe el fichero de un unswap...

			// The second lookup passes vengoDelSwap=true, so a restore that fails throws "no
			// encontrada" instead of recursing forever.
			return this.getSesion(id, aliasModelo, true);
		}

		return s;
	}

	/**
	 * Recuperamos la sesion, si solo existe una
	 * @return La unica sesion existente
	 * @throws Exception
	 */
	@Override
	public ISesion getSesion() throws Exception {
		// This works only when exactly one session exists; zero or two or more sessions throw.
		if(listaSesiones.size() == 1) {
			Iterator<String> it = listaSesiones.keySet().iterator();

			if(it.hasNext()) {
				String id = it.next();
				return this.getSesion(id,listaSesiones.get(id).getAliasModelo());
			}
		}
		throw new Exception("Sesion no encontrada o existe mas de una sesion!!!");
	}

	/**
	 * Comprobamos si la sesion existe
	 * @param id Id de la sesion a buscar
	 * @return true si la sesion existe, false en caso contrario
	 */
	protected boolean existeSesion(String id) throws Exception {
		ISesion s = listaSesiones.get(id);

		if(s == null)
			return false;

		return true;
	}

	/**
	 * Creamos una nueva sesion a partir del modelo indicado
	 * @param modeloVinculado Modelo a asociar con la nueva sesion
	 * @return Id de la sesion creada
	 * @throws Exception
	 */
	@Override
	public synchronized String addSesion(IModelo modeloVinculado) throws Exception {
		try {
			// Comprobamos que el modelo exista y este inicializado
			if(!listaModelosDisponibles.containsKey(modeloVinculado.getAlias())) {
				throw new Exception("Modelo no encontrado!!!");
			}

			// Generamos un id que no exista
			String id = "";
			// The id is the current time in milliseconds. If that value is already taken, it waits
			// 45 ms and reads the clock again until the id is unused.
			for(id = String.valueOf(System.currentTimeMillis()); existeSesion(id); id = String.valueOf(System.currentTimeMillis())) {
				Thread.sleep(45);
			}

			// Creamos la sesion
			Sesion s = (Sesion) FuncionesUtiles.getFuncionesUtiles().getInstancia(Sesion.class, new Object[] {this, modeloVinculado, id});
			listaSesiones.put(id, s);

			return s.getId();
		}
		catch(Exception ex) {
			throw ex;
		}
	}

	/**
	 * Destruimos la sesion
	 * @param id Id de la sesion a destruir
	 * @throws Exception
	 */
	@Override
	public synchronized void disposeSesion(String id) throws Exception {
		try {
			// Comprobamos que la sesion exista
			if(listaSesiones.get(id) == null)
				throw new Exception("Sesion " + id + " no encontrada!!!");

			// Destruimos la sesion
			listaSesiones.get(id).dispose();
			listaSesiones.remove(id);
		}
		catch(Exception ex) {
			throw ex;
		}
	}

	/**
	 * Destruimos la instancia del modelo
	 * @param alias Alias del modelo
	 * @return void
	 * @throws Exception
	 */
	@Override
	public void disposeModelo(String alias) throws Exception {
		try {
			// Comprobamos que no existan sesiones asociadas al este modelo
			Iterator<String> it = listaSesiones.keySet().iterator();
			ISesion s = null;
			String id = null;
			// Any session bound to the alias blocks removal, including a swapped one. The alias is
			// compared case-insensitively.
			while(it.hasNext()) {
				id = it.next();
				s = listaSesiones.get(id);
				if(s != null) {
					// Una sesion en el swap no tiene modelo: su alias es el de su copia en disco
					String aliasSesion = s.getModelo() != null ? s.getModelo().getAlias()
							: ((SesionCloned) new Serializer(id).recuperaObjeto(((ISesionExtendida) s).getInfoSwap())).getAliasModelo();
					if(aliasSesion.equalsIgnoreCase(alias)) {
						throw new Exception("Sesion [" + id + "] esta asociada a este modelo, no se puede eliminar...");
					}
				}
			}
		}
		catch(Exception ex) {
			throw ex;
		}

		try {
			// Comprobamos que el modelo exista y este inicializado
			if(!listaModelosDisponibles.containsKey(alias)) {
				throw new Exception("Modelo no encontrado!!!");
			}

			// Destruimos el modelo
			listaModelosDisponibles.get(alias).dispose();
			listaModelosDisponibles.remove(alias);
		}
		catch(Exception ex) {
			throw ex;
		}
	}

	/**
	 * Crear modelo a partir de la instancia
	 * @param modelo Instancia del modelo
	 * @return void
	 * @throws Exception
	 */
	@Override
	public void addModelo(IModelo modelo) throws Exception {
		// Comprobamos si la instancia del modelo o el alias de esta ya existe
		if(existeModelo(modelo.getAlias(), modelo.getNombreCompletoJar()))
			throw new Exception("Alias o Modelo ya existe!!!");
		// This is rejected if either the alias or the jar path is already registered.
		listaModelosDisponibles.put(modelo.getAlias(), modelo);
	}
	
	/**
	 * Crear modelo a partir de la instancia, con alias diferente
	 * @param alias Alias del nuevo modelo
	 * @param modelo Instancia del modelo
	 * @return void
	 * @throws Exception
	 */
	@Override
	public void addModeloClonado(String alias, IModelo modelo) throws Exception {
		((Modelo)modelo).setAlias(alias);
		// There is no duplicate check here, so a model already under this alias is replaced in the
		// map without being disposed.
		listaModelosDisponibles.put(alias, modelo);
	}

	/**
	 * Crear modelo a partir del alias y de los datos de inicializacion
	 * @param alias Alias del modelo
	 * @param DatosParaInicializacion Parametros extras para inicializar la clase
	 * @throws Exception
	 */
	@Override
	public void addModelo(String alias, Object [] DatosParaInicializacion) throws Exception{
		// Comprobamos que halla alias
		// Muy importante, el alias se pasará como ultimo parametro a la clase IModelo
		if(alias == null || alias.length() == 0)
			throw new Exception ("Indique alias...");

		// Comprobamos si el alias de esta ya existe
		if(existeModelo(alias, ""))
			throw new Exception("Alias o Modelo ya existe!!!");

		// Añadimos el alias al array de datos para inicializarlo
		DatosParaInicializacion = Arrays.copyOf(DatosParaInicializacion, DatosParaInicializacion.length + 1);
		// The alias always goes last. For example, 2 init values become an array of 3 with the
		// alias at index 2.
		DatosParaInicializacion[DatosParaInicializacion.length - 1] = alias;

		// Creamos el modelo
		IModelo m = (IModelo) FuncionesUtiles.getFuncionesUtiles().getInstancia(Modelo.class, DatosParaInicializacion);
		if(m == null)
			throw new Exception ("Error al crear modelo!!!");

		listaModelosDisponibles.put(alias, m);
	}

	/**
	 * Busqueda de modelo por nombre y/o ruta de carga
	 * @param nombre Nombre del modelo
	 * @param rutaJar Ruta del jar donde se ubica el modelo
	 * @return true si lo encuentra, false si no...
	 * @throws Exception
	 */
	protected boolean existeModelo(String nombre, String rutaJar) throws Exception {
		try {
			// Any exception from the lookup, not only "not found", is reported as false.
			getModelo(nombre, rutaJar);
		}
		catch(Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Busqueda de modelo por nombre y/o ruta de carga
	 * @param nombre Nombre del modelo
	 * @param rutaJar Ruta del jar donde se ubica el modelo
	 * @return Instancia del modelo, lanza excepcion si no...
	 * @throws Exception
	 */
	protected IModelo getModelo(String nombre, String rutaJar) throws Exception {
		try {
			IModelo m = null;
			Iterator<String> it = listaModelosDisponibles.keySet().iterator();
			while (it.hasNext()) {
				m = listaModelosDisponibles.get(it.next());
				
				// An empty string skips that criterion. Both comparisons ignore case, and the
				// first match in map iteration order wins.
				if(nombre.length() > 0 && m.getAlias().equalsIgnoreCase(nombre)) {
					return m;
				}
				
				if(rutaJar.length() > 0 && m.getNombreCompletoJar().equalsIgnoreCase(rutaJar)) {
					return m;
				}
			}
			
			// No se ha encontrado ningún modelo
			if(nombre.length() > 0)
				throw new Exception ("Modelo " + nombre + " no encontrado!!!");
			
			if(rutaJar.length() > 0)
				throw new Exception ("Modelo en " + rutaJar + " no encontrado!!!");
			
			throw new Exception ("Modelo no encontrado!!!");
		}
		catch(Exception ex) {
			throw ex;
		}
	}

	/**
	 * Devolver instancia del modelo
	 * @param alias Alias del modelo
	 * @return Instancia del modelo indicado
	 * @throws Exception
	 */
	@Override
	public IModelo getModelo(String alias) throws Exception {
		return getModelo(alias, "");
	}

	/**
	 * Destruimos el motor; sesiones, modelos y clases asociadas
	 * @return void
	 * @throws ExceptionMotor
	 */
	@Override
	public synchronized void dispose() throws ExceptionMotor {
		try {
			// Paramos el hilo del Swap
			if(this.hiloSwap != null) {
				// The swap thread stops first so that it takes no new swap pass while sessions and
				// models are torn down.
				this.hiloSwap.dispose();
				this.hiloSwap = null;
			}

			Iterator<String> it;
			ISesion s = null;

			// Destruimos las sesiones
			it = listaSesiones.keySet().iterator();
			// Sessions are disposed before models because sessions reference their model.
			while(it.hasNext()) {
				s = listaSesiones.get(it.next());
				if(s != null)
					s.dispose();
			}
			listaSesiones.clear();

			// Destruimos los modelos
			IModelo m = null;
			Iterator<String> it2 = listaModelosDisponibles.keySet().iterator();
			while(it2.hasNext()) {
				m = listaModelosDisponibles.get(it2.next());
				m.dispose();
			}
			listaModelosDisponibles.clear();

			// Destruimos las clases asociadas al motor
			if(this.claseFunciones != null) {
				this.claseFunciones.dispose();
				this.claseFunciones = null;
			}

			if(this.claseComprobaciones != null) {
				this.claseComprobaciones.dispose();
				this.claseComprobaciones = null;
			}

			if(this.claseTransformaciones != null) {
				this.claseTransformaciones.dispose();
				this.claseTransformaciones = null;
			}

			if(this.claseGestionOperaciones != null) {
				this.claseGestionOperaciones.dispose();
				this.claseGestionOperaciones = null;
			}

			if(this.claseGestionReglas != null) {
				this.claseGestionReglas.dispose();
				this.claseGestionReglas = null;
			}
		}
		catch(Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Devolvemos la instancia para la gestion de operaciones
	 * @return Devuelve la instancia de IGestionOperaciones
	 * @throws ExceptionMotor
	 */
	@Override
	public IGestionOperaciones getClaseGestionOperaciones() throws ExceptionMotor {
		// Created on first use and then reused until dispose clears it.
		if(this.claseGestionOperaciones == null) {
			this.claseGestionOperaciones = (IGestionOperaciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(GestionOperaciones.class, new Object[]{});
		}

		return this.claseGestionOperaciones;
	}

	/**
	 * Devolvemos la instancia para la gestion de reglas
	 * @return Devuelve la instancia de IGestionReglas
	 * @throws ExceptionMotor
	 */
	@Override
	public IGestionReglas getClaseGestionReglas() throws ExceptionMotor {
		if(this.claseGestionReglas == null) {
			this.claseGestionReglas = (IGestionReglas) FuncionesUtiles.getFuncionesUtiles().getInstancia(GestionReglas.class, new Object[]{this});
		}

		return this.claseGestionReglas;
	}

	/**
	 * Devolvemos la instancia para la gestion de Comprobaciones
	 * @return Devuelve la instancia de Comprobaciones
	 * @throws ExceptionMotor
	 */
	@Override
	public Comprobaciones getClaseComprobaciones() throws ExceptionMotor {
		if(this.claseComprobaciones == null) {
			this.claseComprobaciones = (Comprobaciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(Comprobaciones.class, new Object[]{});
		}

		return this.claseComprobaciones;
	}

	/**
	 * Devolvemos la instancia para la gestion de funciones
	 * @return Devuelve la instancia de IFunciones
	 * @throws ExceptionMotor
	 */
	@Override
	public IFunciones getClaseFunciones() throws ExceptionMotor {
		if(this.claseFunciones == null) {
			this.claseFunciones = (Funciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(Funciones.class, new Object[]{this});
		}

		return this.claseFunciones;
	}

	/**
	 * Devolvemos la instancia para la gestion de operaciones
	 * @return Devuelve la instancia de IOperaciones
	 * @throws ExceptionMotor
	 */
	@Override
	public IOperaciones getClaseOperaciones() throws ExceptionMotor {
		return OperacionesV2.getOperacionesWrapper();
	}

	/**
	 * Devolvemos la instancia para la gestion de transformaciones previas a la importacion
	 * @return Devuelve la instancia de ITransformaciones
	 * @throws ExceptionMotor
	 */
	@Override
	public ITransformaciones getClaseTransformaciones() throws ExceptionMotor {
		if(this.claseTransformaciones == null) {
			this.claseTransformaciones = (ITransformaciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(Transformaciones.class, new Object[]{});
		}

		return this.claseTransformaciones;
	}

	/**
	 * Devolver el timeout para el swap en milisegundos
	 * @return TimeOutSwap
	 */
	@Override
	public int getTimeOutSwap() {
		// This is compared directly against differences of System.currentTimeMillis().
		return this.timeOutSwap;
	}

	/**
	 * Traemos la sesion del fichero de swap en caso de que exista
	 * @param sesionId ID de la sesion a traer
	 * @param aliasModelo Alias del modelo a asignar si procede
	 */
	@Override
	public void unSwap(String sesionId, String aliasModelo) {
		try {
			ISesion s = listaSesiones.get(sesionId);
			// Nothing happens unless the session exists and has swap data.
			if(s == null || ((ISesionExtendida)s).getInfoSwap() == null)
				return;

			FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("UNSWAP DE " + sesionId);

			Serializer ser = new Serializer(sesionId);
			String ruta = ((ISesionExtendida)s).getInfoSwap();
			SesionCloned cloned = (SesionCloned)ser.recuperaObjeto(ruta);
			// A null aliasModelo falls back to the alias stored in the swap file. The model must
			// still be registered or the restore fails.
			s = new Sesion(cloned, this, this.getModelo(aliasModelo != null ? aliasModelo : cloned.getAliasModelo()));
			// The restored session replaces the placeholder under the same id before the swap file
			// is deleted.
			listaSesiones.put(sesionId, s);
			// Restaurada: su fichero de swap ya no hace falta
			new File(ruta).delete();
			s = null;
		}
		catch(Exception e) {
			// Failures are only logged. The caller sees the session still without a model.
			FuncionesUtiles.getFuncionesUtiles().muestraAviso(e, "No se pudo hacer UnSwap de " + sesionId + "...");
		}
	}

	/**
	 * Comprobamos que sesiones han quedado inactivos más de x tiempo para realizar su Swap
	 */
	@Override
	public synchronized void checkSwap() {
		try {
			Iterator<String> it = listaSesiones.keySet().iterator();
			ISesion s = null;
			while(it.hasNext()) {
				s = listaSesiones.get(it.next());

				if(s != null) {
					// Sessions that are already swapped are skipped.
					if(((ISesionExtendida)s).getInfoSwap() == null) { // Mientras no tenga datos de swap
						// A session is swapped once its idle time exceeds timeOutSwap. For
						// example, with 60000 it is swapped more than 60 s after its last access.
						if(System.currentTimeMillis() - s.getUltimoAccesoTimeStamp() > this.timeOutSwap) {

							FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("SWAP DE " + s.getId());

							// Hacemos el swap
							Serializer ser = new Serializer(s.getId());
							// The session is serialized to disk, and the returned path becomes the
							// placeholder's swap data.
							String ruta = ser.guardaObjeto(new SesionCloned((Sesion)s));

							ser = null;

							// Volvemos a crear la sesion para mantener el id
							listaSesiones.put(s.getId(), new Sesion(ruta));
							// The old session is disposed only after its placeholder is stored.
							// Replacing values while iterating a ConcurrentHashMap does not throw.
							s.dispose();
							s = null;
						}
					}
				}
			}
		}
		catch(Exception e) {
			// One failure ends the whole pass; the rest are checked on the next tick.
			FuncionesUtiles.getFuncionesUtiles().muestraAviso(e, "No se pudo hacer Swap...");
		}
	}

	/**
	 * Implementacion del hilo para el swap
	 */
	class HiloSwapThread extends Thread implements Serializable {
		private static final long serialVersionUID = 1L;

		volatile boolean stop = false;

		volatile IMotor motor = null;

		/**
		 * Inicializa el hilo con el motor a comprobar
		 */
		public HiloSwapThread(IMotor motorSwap) {
			motor = motorSwap;
			// NORM_PRIORITY - 4 is 1, which equals MIN_PRIORITY.
			setPriority(NORM_PRIORITY - 4);
		}

		/** Destructor del hilo */
		public void dispose() {
			// The thread does not stop at once. It exits at the top of the next loop, after the
			// current sleep.
			stop = true;
			motor = null;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// Chequeamos condicion de parada...
					if (stop)
						throw new InterruptedException();

					// Idle sessions are checked every 2 seconds.
					sleep(2000);

					// A local copy is taken because dispose may set motor to null between the
					// check and the call.
					IMotor m = motor;
					if(m != null)
						m.checkSwap();
				}
				catch (InterruptedException e) {
					// Both the stop flag and an interrupt during sleep end the thread.
					return; // Default cancellation exception!!!
				}
				catch (Exception e) {
					// Other errors are logged and the loop keeps running.
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);
				}
			}
		}
	}
}
