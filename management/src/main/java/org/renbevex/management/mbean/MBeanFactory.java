package org.renbevex.management.mbean;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.renbevex.lang.classes.ClassFinder;
import org.renbevex.management.annotations.Interface;
import org.renbevex.management.annotations.JndiDependencies;
import org.renbevex.management.annotations.LocalDependencies;
import org.renbevex.management.annotations.MBean;

/**
 * Permet d'instancier dynamiquement des mbeans à partir d'un ou plusieurs packages et d'exécuter les méthodes annotées
 * <ul>
 * <li>PostConstruct : après le déploiement du mbean</li>
 * <li>PreDestroy : lors de l'arrêt de la factory</li>
 * </ul>
 * Le mbean doit être marqué de l'annotation {@link MBean}. Les dépendances peuvent être JNDI ({@link JndiDependencies})
 * ou locales ({@link LocalDependencies}), ces dernières devant elles mêmes être annotées avec {@link MBean}.
 * La factory tente ensuite de résoudre ces dépendances, ce qui peut prendre un délai. En guise de protection contre
 * les dépendances circulaires ou non résolues, la résolution est limitée à un nombre fixe de boucles.
 * <p>
 * Si la classe implémente une interface JMX standard (nom de la classe suivi de "MBean"), elle est enregistrée telle quelle ;
 * si elle porte l'annotation {@link Interface}, elle est encapsulée dans un {@link StandardMBean} ;
 * sinon elle est encapsulée dans un {@link DynamicMBeanProxy}.
 * </p>
 * Les champs annotés {@link Resource} sont injectés avec les mbeans correspondants après le déploiement.
 */
@SuppressWarnings("rawtypes")
public class MBeanFactory {
	/**
	 * Registry of factories by name, filled only by CreateFactory(name, source, errorLevel). It is
	 * read and written under the class lock.
	 */
	static HashMap<String, MBeanFactory> factories = new HashMap<String, MBeanFactory>();
	static final Logger logger = LoggerFactory.getLogger(MBeanFactory.class);
	/**
	 * pattern du jndi bean
	 */
	final static String JNDI_PATTERN = "bean:{0}={1}Service";
	final static String DEFAULT_FACTORY_NAME = "MbeanFactory";
	/**
	 * Milliseconds slept between two dependency resolution passes.
	 */
	final static int SLEEP = 1000;
	/**
	 * With a SLEEP of 1000 ms, 120 loops give unresolved dependencies about two minutes before
	 * deployment gives up on them.
	 */
	final static int MAX_SLEEP_LOOP = 120;
	final String name;
	final ERROR errorLevel;
	final String[] source;
	String mbeanServerName =null;
	MBeanServer mbeanServer =null;

	public static enum ERROR {
		WARM_ON_ERROR, /* warn the error and continue */STOP_ON_ERROR,
		/* stop on error */
	}; /* gestion de l'erreur de factory */

	/**
	 * renvoi la factory "default"
	 * 
	 * @return MBeanFactory
	 */
	public static MBeanFactory getFactory() {
		return MBeanFactory.getFactory(DEFAULT_FACTORY_NAME);
	}

	/**
	 * retourne la factory nommée "name", créée si elle n'existe pas encore
	 * 
	 * @param name
	 * @return MBeanFactory ou null si la création échoue
	 */
	synchronized public static MBeanFactory getFactory(String name) {
		// A null name is rejected here, while CreateFactory maps null to the default name instead.
		if (name ==null) throw new NullPointerException();
		if (factories.containsKey(name)) {
			return factories.get(name);
		}
		try {
			// A factory created implicitly scans the "" package with the WARM_ON_ERROR level.
			// Both methods hold the class lock, so DuplicateNameException does not happen here.
			return MBeanFactory.CreateFactory(name, new String []{""}, ERROR.WARM_ON_ERROR);
		} catch (DuplicateNameException ex) {
			return null;
		}
	}
         /**
	 * Creation de la factory "default". Peut etre utilisé pour postponer le démarrage
	 * 
	 * @param source
	 * @return MbeanFactory
	 * @throws DuplicateNameException 
	 */
	static public MBeanFactory CreateFactory(String [] source) throws DuplicateNameException {
		return MBeanFactory.CreateFactory(MBeanFactory.DEFAULT_FACTORY_NAME, source, MBeanFactory.ERROR.WARM_ON_ERROR);
	}

	/**
	 * Creation de la factory "default". Peut etre utilisé pour postponer le démarrage
	 * 
	 * @param source
	 * @return MbeanFactory
	 * @throws DuplicateNameException 
	 */
	static public MBeanFactory CreateFactory(String source) throws DuplicateNameException {
		return MBeanFactory.CreateFactory(MBeanFactory.DEFAULT_FACTORY_NAME, new String[] {source}, MBeanFactory.ERROR.WARM_ON_ERROR);
	}

	/**
	 * Creation d'une factory
	 * 
	 * @param name
	 * @param source
	 * @return MbeanFactory
	 * @throws DuplicateNameException 
	 */
	static public MBeanFactory CreateFactory(String name, String[] source) throws DuplicateNameException {
		return MBeanFactory.CreateFactory(name, source, ERROR.WARM_ON_ERROR);
	}

	/**
	 * Create a new {@link MBeanFactory} with a specific name.
	 * 
	 * @param name : name associated to a factory
	 * @param source : package to handle
	 * 
	 * @return MBeanFactory
	 * 
	 * @throws DuplicateNameException if a factory with this name already exists
	 */
	static public MBeanFactory CreateFactory(String name, String source) throws DuplicateNameException  {
		return MBeanFactory.CreateFactory(name, new String[] {source}, MBeanFactory.ERROR.WARM_ON_ERROR);
	}
        
	synchronized public static MBeanFactory CreateFactory(String name, String[] source, ERROR errorLevel) throws DuplicateNameException {
		// Null falls back to the default name, so a later null or default request hits the
		// duplicate check.
		name =name ==null?DEFAULT_FACTORY_NAME:name;
		if (factories.containsKey(name)) {
			logger.error("Factory \"{}\" already exist. Abort. To access a factory, use MBeanFactory.getFactory(String name)", name);
			throw new DuplicateNameException();
		}
		MBeanFactory factory =new MBeanFactory(name, source, errorLevel);
		factories.put(name, factory);
		return factory;
	}
	/*
	 * default constructor
	 */
	protected MBeanFactory() {
		this.name =MBeanFactory.DEFAULT_FACTORY_NAME;
		this.source =new String[] {""};
		this.errorLevel =ERROR.WARM_ON_ERROR;
	}
	
	/**
	 * constructeur de la factory. Localise le MBeanServer, ou le crée s'il n'est pas trouvé.
	 * 
	 * @param name the name associated to the factory
	 * @param source the packages to scan
	 * @param errorLevel the error handling level
	 */
	@SuppressWarnings("unchecked")
	protected MBeanFactory(String name, String[] source, ERROR errorLevel) {
		this.name =name;
		this.source =source==null?new String[] {""}:source;
		this.errorLevel =errorLevel;
		// mbeanServerName is always null at this point. This finds the first existing server, or
		// creates one when the list is empty and get(0) throws.
		if (mbeanServer ==null)
		{
			try{
				logger.info("Locate mbean server");
				mbeanServer =MBeanServerFactory.findMBeanServer(mbeanServerName).get(0);
			}
			catch(Exception e){
				logger.info("Mbean server not found, bound for {}",mbeanServerName);
				mbeanServer =MBeanServerFactory.createMBeanServer(mbeanServerName);
				logger.info("Mbean server started");
			}	
		}
	}

	/**
	 * @return the source
	 */
	public String[] getPackage() {
		return source;
	}

	/**
	 * @return the errorLevel
	 */
	public ERROR getErrorLevel() {
		return errorLevel;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the mbeanServer
	 */
	public MBeanServer getMbeanServer() {
		return mbeanServer;
	}

	/**
	 * Démarre le déploiement des mbeans du {@link MBeanFactory} dans un thread séparé.
	 * 
	 * @throws RunningException
	 * if already running
	 * @throws MBeanRegistrationException 
	 * @throws LocalDependencyException 
	 * @throws MalformedObjectNameException 
	 */
	public void start() throws  MBeanRegistrationException, LocalDependencyException, RunningException, MalformedObjectNameException  {
		this.doStart();
	}
	/**
	 * Démarre le déploiement des mbeans du {@link MBeanFactory} et attend la fin de ce déploiement.
	 * 
	 * @throws RunningException
	 * if already running
	 * @throws MBeanRegistrationException 
	 * @throws LocalDependencyException 
	 * @throws MalformedObjectNameException 
	 */
	public void startAndWait() throws  MBeanRegistrationException, LocalDependencyException, RunningException, MalformedObjectNameException  {
		try {
			// An already started factory gives no future, so there is nothing to wait for.
			FutureTask<String> future =this.doStart();
			if (future !=null) future.get();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException ex) {
			logger.error("MBean deployment failed", ex.getCause());
		}
	}
        
	protected FutureTask<String> doStart() throws  MBeanRegistrationException, LocalDependencyException, RunningException, MalformedObjectNameException  {
		String jndi;
		// An already started factory returns null instead of a future.
		if (this.isStarted())
		{
			this.logger.warn("call to MBeanFactory already started");
			return null;
		}
		// A non-null executor means a deployment is still running. started only becomes true at
		// the end of that deployment.
		if(executor !=null) throw new RunningException();
		//Init
		List<BeanItem> items =new ArrayList<BeanItem>();
		try {
			// Beans of a previous run are forgotten before a new scan; stop() has already
			// unregistered them.
			mbeanList.clear();
			List<Class> target = new ArrayList<Class>();
			for (String pack :source){
				this.logger.info("Scanning {} for @MBean",pack);
				target.addAll(
						Arrays.asList(
								(new ClassFinder(this.getClass().getClassLoader(),pack, false)).whoImplement(MBean.class)
						)
				);
			}
			this.logger.info("{} possible mbean(s) found",target.size());
			for (Class c :target){
				this.logger.info("Found Mbean for {}",c.getCanonicalName());
				jndi =getJndi(c);
				try{
					BeanItem item = new BeanItem (jndi,c);
					// l'annotation LocalDependency ajoute des dépendances JNDI à partir de classes locales
					final LocalDependencies ld =(LocalDependencies) c.getAnnotation(LocalDependencies.class);
					// si différent de null on a une annotation
					if  (ld !=null){
						for (Class cc :ld.value()){
							// on va s'assurer quand meme que la classe soit bien déclarée comme MBean
							if (cc.getAnnotation(MBean.class) !=null)
							{
								String j = getJndi(cc);
								try {
									item.addDepend(j);
								} catch (DuplicateNameException e) {
									logger.warn("{} dependency already set for {}",j,c.getCanonicalName());
								}
							}
							else{
								// Caught just below, so only this class is skipped, unless the
								// level is STOP_ON_ERROR.
								throw new LocalDependencyException(cc.getCanonicalName()+" not marked as @MBean, cannot be used as dependency for "+jndi);
							}
						}
					}
					// on tient compte des dépendances JNDI explicitement déclarées
					JndiDependencies jd = (JndiDependencies)c.getAnnotation(JndiDependencies.class);
					if (jd != null){
						for (String cc :jd.value()){
							try {
								item.addDepend(cc);
							} catch (DuplicateNameException e) {
								logger.warn("{} dependency already set for {}",cc,c.getCanonicalName());
							}
						}
					}
					items.add(item);
				} catch(LocalDependencyException e){
					this.logger.warn(e.getMessage());
					this.logger.warn("{} won't be deployed due to previously local dependency error",c.getCanonicalName());
					// Under STOP_ON_ERROR the whole start aborts before any bean is deployed.
					if(this.errorLevel.equals(ERROR.STOP_ON_ERROR)) throw e;
				}
			}
		}catch(IOException e){
			// A scanning I/O failure is printed; the beans found so far are still deployed, unless
			// the level is STOP_ON_ERROR.
			e.printStackTrace();
			if(this.errorLevel.equals(ERROR.STOP_ON_ERROR)) throw new MBeanRegistrationException(e, "Scanning failed");
		}
		this.logger.info("Found {} bean(s) to deploy...",items.size());
		// le déploiement est exécuté dans un thread séparé
		this.executor =Executors.newFixedThreadPool(1);
		FutureTask<String> future =new FutureTask<String>(new Deployment(items), "ok");
		this.executor.execute(future);
		return future;
	}

	/**
	 * retourne si la factory est ou pas démarréee
	 * 
	 * @return boolean
	 */
	public boolean isStarted() {
		return this.started;
	}

	/**
	 * Arrete de tout les beans déployés.
	 */
	@SuppressWarnings("unchecked")
	public void stop() {
		if (!this.isStarted())
		{
			this.logger.info("MBeanFactory already stopped");
			return;
		}
		this.logger.info("Stopping MBeanFactory {}",name);
		Iterator<Map.Entry<String, BeanItem>> it = this.mbeanList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String,BeanItem> en = it.next();
			// PreDestroy is invoked on the user object, not on the proxy wrapping it.
			Object target =en.getValue().getMBean(); 
			if ( target instanceof DynamicMBeanProxy)
				target =((DynamicMBeanProxy)target).o;
			// target is null if the item was never given a target, which would throw here.
			for (Method mt : target.getClass().getMethods()) {
				if (mt.getAnnotation(PreDestroy.class) != null) {
					try {
						logger.info("Mbean {} : stopping", en.getValue().name);
						mt.invoke(target);
					} catch (IllegalAccessException ex) {
					} catch (IllegalArgumentException ex) {
					} catch (InvocationTargetException ex) {
						logger.error("InvocationTargetException for {} on {}  for {}", en.getKey(),target.getClass().getCanonicalName(), mt.getName());
					}
				}
			}
			try {
				// Unregistration is attempted even if a PreDestroy method failed.
				this.mbeanServer.unregisterMBean(new ObjectName(en.getKey()));
				logger.info("Mbean {} unregistred", en.getValue().name);
			} catch (InstanceNotFoundException e) {
				logger.error("InstanceNotFoundException for {} on {}", en.getKey(),target.getClass().getCanonicalName());
			} catch (MalformedObjectNameException e) {
				logger.error("MalformedObjectNameException {} for on {}", en.getKey(),target.getClass().getCanonicalName());
			} catch (MBeanRegistrationException e) {
				logger.error("MBeanRegistrationException {} for on {}", en.getKey(),target.getClass().getCanonicalName());
			}
		}
		mbeanList.clear();
		mbeanCache.clear();
                started =false;
                logger.info("MBeanFactory stopped");
	}

	/**
	 * Permet de récuperer un MBean déployé par la {@link Class} de son implémentation ou d'une de ses interfaces.
	 * 
	 * @param <T>
	 *            type de l'objet demandé
	 * @param type
	 *            la classe ou l'interface du mbean
	 * @return le bean demandé (et non un DynamicMBeanProxy)
	 * @throws InstanceNotFoundException si aucun mbean ne correspond
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public <T> T getMbean(Class<T> type) throws InstanceNotFoundException {
		String jndi = this.getJndi(type);
		// The cache is looked up by the factory name, but entries are stored by jndi below, so
		// this lookup only hits if a bean's jndi equals the factory name.
		Object o =mbeanCache.get(name);
		if (o !=null) return (T)o;
		for (BeanItem b : this.mbeanList.values()) {
			if (b.c.getCanonicalName().compareTo(type.getCanonicalName()) ==0) {
				o =b.getMBean();
				mbeanCache.put(jndi,o);
				return (T)o;
			}
			Object oo =b.getMBean();
			// Only interfaces declared directly by the bean class are compared, not inherited
			// ones.
			for (Class ci:oo.getClass().getInterfaces()){
				if (ci.getCanonicalName().compareTo(type.getCanonicalName()) ==0) {
					// This caches o, which is still null at this point, not the returned oo.
					mbeanCache.put(jndi,o);
					return (T)oo;
				}
			}
		}
		throw new InstanceNotFoundException();
	}

	/**
	 * retourne un proxy JMX vers le mbean enregistré sous le nom jndi
	 * 
	 * @param <T>
	 * @param type
	 * @param jndi
	 * @return le proxy du mbean
	 * @throws InstanceNotFoundException si le nom jndi est invalide
	 */
	@SuppressWarnings("unchecked")
	public <T> T getMbean(Class<T> type, String jndi) throws InstanceNotFoundException {
		Object o =mbeanCache.get(jndi);
		// getMbean(Class) caches the bean itself under its jndi, which only serves a type it has.
		if (type.isInstance(o)) return (T)o;
		try {
			// The proxy is built without checking that the name is registered. A missing bean only
			// fails on the first call through the proxy.
			T obj =MBeanServerInvocationHandler.newProxyInstance(this.mbeanServer, new ObjectName(jndi), type, false);
			// o is null or a bean of another type here, never the proxy, so the next call builds a new
			// proxy.
			mbeanCache.put(jndi,o);
			return obj;
		} catch (MalformedObjectNameException ex) {
		}catch (NullPointerException ex) {
		}
		throw new InstanceNotFoundException();
	}
	
	/**
	 * renvoi le nom Jndi si l'annotation le fourni, sinon, construction à partir d'une macro
	 * 
	 * @param c
	 * @return String
	 */
	public static String getJndi(Class c) {
		if (c ==null) throw new NullPointerException();
		MBean m =(MBean) c.getAnnotation(MBean.class);
		if (m !=null && m.jndi().length() > 0)
			return m.jndi();
		String pack ="";
		try {
			 // For a class in the default package, lastIndexOf returns -1 and substring throws.
			 // pack then stays empty.
			 pack =c.getCanonicalName().substring(0,c.getCanonicalName().lastIndexOf('.'));
		}catch (Exception e) {}
		return MessageFormat.format(JNDI_PATTERN, pack, c.getSimpleName());
	}
	/*
	 * 
	 * For internal use ONLY. 
	 * Needed to optimize MBeanServer queries over MBean proxies 
	 */
	private Map<String,Object> mbeanCache =new HashMap<String,Object>();
	/*
	 * déploie les mbeans en attente dès que leurs dépendances sont enregistrées,
	 * puis injecte les ressources et appelle les méthodes PostConstruct
	 */
	private class Deployment implements Runnable {
		final List<BeanItem> waiting;
		int loop =0;
		final List<String> references = new ArrayList<String>();
		public Deployment(List<BeanItem> waiting) {
			this.waiting =waiting;
		}
		/*
		 * quelques boucles passent et on commence à binder si les mbeans ont tour a tour leurs dépendances
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			while(loop < MBeanFactory.MAX_SLEEP_LOOP && this.waiting.size() > 0){
				// i only advances when an item stays waiting. After a removal, the next item
				// shifts into the same index.
				for (int i =0; i < this.waiting.size();){
					BeanItem item = this.waiting.get(i);
					try {
						// check est ce qu'il n'est pas déjà enregistré
						if (mbeanServer.isRegistered(item.name)){
							logger.warn("{} already registeded, skip", item.name);
							this.references.add(item.jndi);
							this.waiting.remove(item);
						}else{
							// check des dépendances
							boolean deploy=true;
							for (String d :item.depend){
								// references caches dependencies seen registered, to avoid
								// querying the server again.
								if (references.contains(d)) continue;
								// A dependency string that is not a valid ObjectName throws here.
								// The item then stays waiting until the loop limit.
								if (!mbeanServer.isRegistered(new ObjectName (d))){
									deploy =false;
									break;
								}
								references.add(d);
							}
							if (deploy){
								doDeploy(item);
								mbeanList.put(item.jndi, item);
								references.add(item.jndi);
								this.waiting.remove(item);
							}else{
								i++;
							}
						}
					} catch(Exception e){
						logger.error("{} for {} on {}",e.getClass().getSimpleName(),item.jndi, item.c.getCanonicalName());
						// This branch is empty, so STOP_ON_ERROR behaves like WARM_ON_ERROR during
						// deployment.
						if (errorLevel.equals(ERROR.STOP_ON_ERROR)){
							
						}
						logger.error(e.getMessage());
						// l'item reste en attente et sera retenté à la boucle suivante
						i++;
					}
				}
				if(loop ==0) logger.info("Waiting for mbean dependencies.... ");
				loop++;
				try {
					// The thread also sleeps after a pass that emptied the list, so every
					// deployment takes at least one SLEEP.
					Thread.sleep(MBeanFactory.SLEEP);
				} catch (InterruptedException e) {
				}
			}
			//affichage des items en deppend
			logger.info("{} bean have not been deployed...",waiting.size());
			for (BeanItem item :this.waiting){
					logger.warn("MBean {} not deployed...",item.jndi);
			}
			//check des ressources des mbeans
			for (BeanItem item : mbeanList.values()) {
				try {
					Object mbean =item.getMBean();
					// on doit gérer le cas des StandardMBean
					if (mbean instanceof StandardMBean){
						mbean =((StandardMBean)mbean).getImplementation();
					}
					for (Field field : mbean.getClass().getDeclaredFields()) {
						// si l'annotation existe, on injecte le mbean correspondant
						Resource r =field.getAnnotation(Resource.class);
						if (r !=null)
						{
							// The field is still injected despite the warning; setting a final or
							// static field may throw and end this bean's setup.
							if ( (field.getModifiers()& (Modifier.FINAL|Modifier.STATIC|Modifier.TRANSIENT|Modifier.VOLATILE)) !=0 )
								logger.warn("Resource injection on {} for {} on suspicious modifier type(s)",field.getName(), item.jndi);
							try{
								field.setAccessible(true);
								Object source;
								if (r.name().length() !=0 ){
									// With a name, a JMX proxy to that ObjectName is injected.
									// Without one, the field type is matched against the deployed
									// beans.
									source =MBeanFactory.this.getMbean(field.getType(),r.name());
								}else{
									source =MBeanFactory.this.getMbean(field.getType());
								}
								field.set(mbean, source);
								// With a null source, toString throws, and the generic catch skips
								// this bean's remaining injections and PostConstruct.
								logger.info("{} injected for {} on {}",source.toString(),field.getName(), item.jndi);
							} catch (   InstanceNotFoundException e) {
								logger.error("Resource injection failed for {} on {} : MalformedObjectNameException",field.getName(), item.jndi);
							}
						}
					}
                                        //Init injection des services....
					for (Method mt : mbean.getClass().getMethods()) {
						if (mt.getAnnotation(PostConstruct.class) != null) {
							try {
								logger.info("Mbean {} : initializing", item.jndi);
								// An IllegalAccessException from a non-public class escapes to the
								// outer catch and skips the bean's remaining PostConstruct calls.
								mt.invoke(mbean);
							} catch (IllegalArgumentException ex) {
								ex.printStackTrace();
							} catch (InvocationTargetException ex) {
								logger.error("InvocationTargetException for {} on {} for {}",item.jndi, item.c.getCanonicalName(), mt.getName());
							}
						}
					}
					logger.info("Mbean {} started",item.jndi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			executor.shutdown();
			// started is set only here, after every bean has been handled. isStarted() stays false
			// while a deployment is running.
			MBeanFactory.this.started =true;
			// Clearing the executor allows start() to be called again after stop().
			executor =null;
			logger.info("MBean(s) started. There may have been some errors. Check log for details.");
		}
		/*
		 * instancie et enregistre un bean
		 */
		void doDeploy(BeanItem item) throws Exception{
			Interface an =(Interface)item.c.getAnnotation(Interface.class);
			if (an ==null){
				boolean hasJmxInterface=false;
				// The standard MBean convention needs the fully qualified name: a.b.Foo must
				// directly implement a.b.FooMBean.
				String targetName =item.c.getName()+"MBean";
				for (Class tmp :item.c.getInterfaces()){
					if (tmp.getName().compareTo(targetName) ==0){
						hasJmxInterface =true;
						break;
					}
				}
				if (hasJmxInterface) {
					logger.info("Found standard Jmx MBean interface");
					// newInstance needs a reachable no-argument constructor.
					item.setTarget(item.c.newInstance());
				}
				else{ 
					logger.info("No standard Jmx MBean interface found. Create a dynamic proxy");
					item.setTarget(new DynamicMBeanProxy(item.name, item.c.newInstance()));
				}
			}else{
				logger.info("Found @Interface. Create a StandardMBean");
				item.setTarget(new StandardMBean(item.c.newInstance(), an.value()));
			}
			// A registration failure propagates to run(), which leaves the item waiting and
			// retries it on later passes.
			mbeanServer.registerMBean(item.target,item.name);
			logger.info("Mbean {} registered",item.jndi);
		}
	}
	/**
	 * The Class and the target object are not necessarily serializable, so serializing an item may
	 * fail.
	 */
	class BeanItem implements Serializable{
		final String jndi;
		final ObjectName name;
		final Class c;
		final List<String> depend =new ArrayList<String>();
		private Object target =null;
		public BeanItem(String name, Class c) throws MalformedObjectNameException {
			this.jndi =name;
			this.name =new ObjectName (name);
			this.c =c;
		}
		/**
		 * @return the target
		 */
		@Deprecated
		public Object getTarget() {
			return this.getMBean();
		}
		/**
		 * @param target the target to set
		 */
		public void setTarget(Object target) {
			this.target = target;
		}
		/**
		 * Test l'objet target
		 * */
		public boolean hasTarget() {
			return target !=null;
		}
		/**
		 * retourne le mbean
		 * 
		 * @return Object, null si le mbean n'est pas déployé
		 */
		public Object getMBean()throws NullPointerException{
			// Callers get the wrapped user object, never the DynamicMBeanProxy or StandardMBean
			// that was registered.
			if (target instanceof DynamicMBeanProxy)
				return ((DynamicMBeanProxy)target).o;
			if (target instanceof StandardMBean)
				return ((StandardMBean)target).getImplementation();
			return target;
		}
		/**
		 * @param dependency the dependency to add
		 */
		public void addDepend(String dependency) throws DuplicateNameException {
			// Duplicates are checked with equals on the strings, so the same name written
			// differently is still accepted.
			if (depend.lastIndexOf(dependency) !=-1) throw new DuplicateNameException();
			depend.add(dependency);
		}
		/**
		 * @param dependency the dependency to delete
		 */
		public void removeDepend(String dependency) {
			depend.remove(dependency);
		}
		/**
		 * @return vrai si des dépendances existent
		 */
		public boolean hasDepend() {
			return ! depend.isEmpty();
		}
	}
	private volatile ExecutorService executor;
	private volatile boolean started =false;
	/**
	 * Keyed by jndi. Holds only beans this factory registered, and stop() unregisters exactly
	 * these.
	 */
	protected HashMap<String, BeanItem> mbeanList =new HashMap<String, BeanItem>();
}
