/* Stand-in for Confluence: a small host that loads plugin jars the way Confluence does and serves them
   over HTTP on 127.0.0.1 (port from -Dport, 8090 if unset). It reads each jar's atlassian-plugin.xml,
   creates its components and servlet filters once, wires them by setter, and serves its XWork actions
   with their Velocity results. /pages/* stands in for Confluence's page actions: it stores nothing and
   replies with each parameter that reached it. Sign-in and admin permissions are not rebuilt. */
package com.telvevik.confluence.host;

import com.opensymphony.xwork.util.LocalizedTextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfluenceHost
{
	private static final MemoryBandanaManager bandanaManager = new MemoryBandanaManager();

	public static void main(String[] args) throws Exception
	{
		Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
		Velocity.init();
		ServletContextHandler handler = new ServletContextHandler();
		for (String jar : args)
		{
			load(new File(jar), handler);
		}
		handler.addServlet(new ServletHolder(new PageServlet()), "/pages/*");
		Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 8090)));
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/* Gives the plugin its own class loader and registers what its descriptor declares. */
	private static void load(File jar, ServletContextHandler handler) throws Exception
	{
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConfluenceHost.class.getClassLoader());
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(loader.getResourceAsStream("atlassian-plugin.xml")).getDocumentElement();
		List<Object> beans = new ArrayList<Object>();
		beans.add(bandanaManager);
		for (Element component : elements(plugin, "component"))
		{
			beans.add(create(loader.loadClass(component.getAttribute("class")), beans));
		}
		for (Element filter : elements(plugin, "servlet-filter"))
		{
			FilterHolder holder = new FilterHolder((Filter) create(loader.loadClass(filter.getAttribute("class")), beans));
			for (Element pattern : elements(filter, "url-pattern"))
			{
				handler.addFilter(holder, pattern.getTextContent().trim(), EnumSet.of(DispatcherType.REQUEST));
			}
		}
		for (Element resource : elements(plugin, "resource"))
		{
			if ("i18n".equals(resource.getAttribute("type")))
			{
				LocalizedTextUtil.addDefaultResourceBundle(resource.getAttribute("location"));
			}
		}
		for (Element xworkPackage : elements(plugin, "package"))
		{
			for (Element action : elements(xworkPackage, "action"))
			{
				Map<String, String> results = new HashMap<String, String>();
				for (Element result : elements(action, "result"))
				{
					results.put(result.getAttribute("name"), result.getTextContent().trim().replaceFirst("^/", ""));
				}
				ActionServlet servlet = new ActionServlet(loader, loader.loadClass(action.getAttribute("class")), beans, results);
				handler.addServlet(new ServletHolder(servlet), xworkPackage.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action");
			}
		}
	}

	private static List<Element> elements(Element parent, String name)
	{
		NodeList nodes = parent.getElementsByTagName(name);
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/* Creates the class and calls each public one-argument setter that one of the beans fills. */
	private static Object create(Class<?> type, List<Object> beans) throws ReflectiveOperationException
	{
		Object bean = type.getDeclaredConstructor().newInstance();
		for (Method method : type.getMethods())
		{
			for (Object candidate : beans)
			{
				if (method.getName().startsWith("set") && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(candidate))
				{
					method.invoke(bean, candidate);
				}
			}
		}
		return bean;
	}

	/* A new action for each request: wired, given the request parameters, executed, and its result rendered. */
	private static class ActionServlet extends HttpServlet
	{
		private final ClassLoader loader;
		private final Class<?> actionClass;
		private final List<Object> beans;
		private final Map<String, String> results;

		ActionServlet(ClassLoader loader, Class<?> actionClass, List<Object> beans, Map<String, String> results)
		{
			this.loader = loader;
			this.actionClass = actionClass;
			this.beans = beans;
			this.results = results;
		}

		protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
		{
			// XWork looks up the i18n bundles through the context class loader.
			Thread.currentThread().setContextClassLoader(loader);
			try
			{
				Object action = create(actionClass, beans);
				for (String name : request.getParameterMap().keySet())
				{
					try
					{
						actionClass.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class)
								.invoke(action, request.getParameter(name));
					}
					catch (NoSuchMethodException e)
					{
						// a parameter that the action does not take
					}
				}
				String template = results.get((String) actionClass.getMethod("execute").invoke(action));
				VelocityContext context = new VelocityContext();
				context.put("action", action);
				response.setContentType("text/html;charset=UTF-8");
				Velocity.evaluate(context, response.getWriter(), template,
						new InputStreamReader(loader.getResourceAsStream(template), StandardCharsets.UTF_8));
			}
			catch (ReflectiveOperationException e)
			{
				throw new ServletException(e);
			}
		}
	}

	private static class PageServlet extends HttpServlet
	{
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			response.setContentType("text/plain;charset=UTF-8");
			for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
			{
				for (String value : parameter.getValue())
				{
					response.getWriter().println(parameter.getKey() + "=" + value);
				}
			}
		}
	}
}
