/*
 * Loads a BusinessRule model from an XML classpath resource, an XML file on disk, or a JSON
 * classpath resource. The XML paths first parse the input into a DOM with DOCTYPE declarations
 * disallowed, then let JAXB unmarshal that DOM. The JSON path hands the stream straight to a
 * Jackson ObjectMapper. Each call builds its own parser, JAXBContext or mapper, so calls share no
 * state. A missing resource or file is reported as IllegalArgumentException before any stream is
 * opened. main runs the JSON path and logs what it read.
 */
package kd.ai.chatbi.dslengine.dslrule;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kd.ai.chatbi.dslengine.dslrule.datamodel.BusinessRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

import org.w3c.dom.Document;

/**
 * @Description: DSLResourceLoader，改写规则解析
 */
public class DSLResourceLoader {


    /**
     * 从XML资源文件加载BusinessRule对象
     * <p>
     * 该方法从类路径中加载指定的XML资源文件，并使用JAXB将其反序列化为BusinessRule对象
     * 主要用于将外部XML格式的规则定义转换为Java对象模型，以便后续处理和执行
     *
     * @param resourcePath XML资源文件在类路径中的路径
     * @return 解析后的BusinessRule对象
     * @throws JAXBException 当XML解析或反序列化过程发生错误时抛出
     */
    public static BusinessRule parseFromXMLResource(String resourcePath) throws JAXBException {
        // 获取资源文件输入流，使用当前类的类加载器确保资源能被找到
        InputStream inputStream = DSLResourceLoader.class.getClassLoader().getResourceAsStream(resourcePath);
        // getResourceAsStream returns null when nothing matches. ClassLoader paths are resolved
        // from the classpath root and take no leading slash.
        if (inputStream == null) {
            throw new IllegalArgumentException("找不到资源文件: " + resourcePath);
        }

        // 使用try-with-resources确保输入流在使用完毕后被关闭
        try (InputStream is = inputStream) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With this feature on, the parser throws on any document that contains a DOCTYPE, so
            // rule XML cannot declare DTDs or entities. That failure is then wrapped by the catch
            // below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parsing to a DOM first means the factory settings above apply before JAXB sees any
            // content.
            Document document = db.parse(is);

            // 创建JAXB上下文，用于处理BusinessRule类及其相关类的注解
            JAXBContext context = JAXBContext.newInstance(BusinessRule.class);
            // 创建反序列化器，用于将XML转换为Java对象
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // 执行反序列化，将XML内容转换为BusinessRule对象
            return (BusinessRule) unmarshaller.unmarshal(document);
        } catch (Exception e) {
            // Every exception from parsing, unmarshalling or closing the stream lands here. It is
            // rethrown as a JAXBException that keeps the original as its cause, so callers only
            // ever see JAXBException. The message text stays the same whatever went wrong.
            throw new JAXBException("Failed to close resource stream", e);
        }
    }

    /**
     * 从XML文件加载BusinessRule对象
     * <p>
     * 该方法读取指定路径的XML文件，并使用JAXB将其解析为Java对象
     * 主要用于加载规则配置文件，以便后续处理和执行
     *
     * @param filePath XML文件的完整路径
     * @return 解析后的BusinessRule对象
     * @throws JAXBException         当XML解析或反序列化过程中发生错误时抛出
     * @throws FileNotFoundException 声明的受检异常；文件不存在时实际抛出IllegalArgumentException
     */
    public static BusinessRule parseFromXMLFile(String filePath) throws JAXBException, FileNotFoundException {
        File file = new File(filePath);
        // exists() is also true for a directory. A directory passes this check and then fails on
        // open or read, and that failure ends up wrapped as JAXBException.
        if (!file.exists()) {
            throw new IllegalArgumentException("找不到文件: " + filePath);
        }

        // 使用try-with-resources确保输入流在使用完毕后被关闭
        try (InputStream is = Files.newInputStream(file.toPath())) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(is);

            // 创建JAXB上下文，用于处理BusinessRule类及其相关类的注解
            JAXBContext context = JAXBContext.newInstance(BusinessRule.class);
            // 创建反序列化器，用于将XML转换为Java对象

            Unmarshaller unmarshaller = context.createUnmarshaller();
            // 执行反序列化，将XML内容转换为BusinessRule对象
            return (BusinessRule) unmarshaller.unmarshal(document);
        } catch (Exception e) {
            // Same wrapping as the resource variant: the cause carries the real failure.
            throw new JAXBException("Failed to close resource stream", e);
        }
    }

    /**
     * 从JSON资源文件加载BusinessRule对象
     * <p>
     * 该方法从类路径中读取指定的JSON资源文件，并使用Jackson库将JSON内容反序列化为BusinessRule对象
     * 主要用于将外部JSON格式的规则定义转换为Java对象模型
     *
     * @param resourcePath JSON资源文件在类路径中的路径
     * @return 解析后的BusinessRule对象
     * @throws IOException 当文件读取或JSON解析过程中发生错误时抛出
     */
    public static BusinessRule parseFromJsonResource(String resourcePath) throws IOException {
        // 获取资源文件输入流
        InputStream inputStream = DSLResourceLoader.class.getClassLoader().getResourceAsStream(resourcePath);
        if (inputStream == null) {
            throw new IllegalArgumentException("找不到资源文件: " + resourcePath);
        }

        // 使用try-with-resources确保输入流在使用完毕后被关闭
        try (InputStream is = inputStream) {
            // Unlike the XML paths, Jackson errors are not wrapped, and they propagate as
            // IOException subclasses. With default settings, a JSON property that has no matching
            // field in BusinessRule fails the read unless the model class says otherwise.
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(is, BusinessRule.class);
        }
    }

    /**
     * Reads queryDSL.json from the classpath and logs its version, description, rule count and
     * each rule. Only IOException is caught, so a missing resource ends main with
     * IllegalArgumentException.
     */
    public static void main(String[] args) {
        try {
            // 解析资源文件
            BusinessRule businessRules = DSLResourceLoader.parseFromJsonResource("queryDSL.json");

            // 输出解析结果
            LogDebug.info("版本: " + businessRules.getVersion());
            LogDebug.info("描述: " + businessRules.getDescription());
            LogDebug.info("规则数量: " + businessRules.getRules().size());

            // 遍历所有规则
            for (Rule rule : businessRules.getRules()) {
                LogDebug.info("规则 ID: " + rule.getId() +
                        ", 名称: " + rule.getName() +
                        ", 类型: " + rule.getRuleType());
            }
            LogDebug.info("解析成功");
        } catch (IOException e) {
            System.err.println("解析时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
