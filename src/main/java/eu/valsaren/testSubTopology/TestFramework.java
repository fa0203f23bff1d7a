/*
 * Test driver that runs a sentiment analysis sub-topology on a local Storm cluster. main loads
 * parameters from the properties file given as the single argument, or otherwise from a classpath
 * resource. It parses them, picks the classifier topology by name and calls runTopology twice,
 * first for sentiment class 1 and then for class 0. runTopology wires a tweet-replaying spout into
 * the sub-topology and a file-writing OutputBolt after its last bolt. It then blocks on standard
 * input before killing the topology and shutting down the cluster, so the second run starts only
 * after a key press.
 */
package eu.valsaren.testSubTopology;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.topology.TopologyBuilder;

import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnaylsisSVMTopology;
import eu.valsaren.algorithms.stream.sentiment.topology.impl.SentimentAnaylsisSentiWordNetTopology;
import eu.valsaren.algorithms.stream.sentiment.topology.inf.SentimentAnaylsisTopology;
import eu.valsaren.base.algorithm.SubTopologyOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class TestFramework {
	
	/**
	 * The three classification parameters are set before the sub-topology builds its bolts. Output
	 * goes to a file named after the class; for example, class 1 writes timeseries(1).out in the
	 * working directory.
	 */
	public void runTopology(SentimentAnaylsisTopology subTopology,String streamId,String[] keywords,double treshold,int sentimentclass,int granularity,boolean filter, String dataPath, boolean runsOnHDFS, double replaySpeedFactor, int readLoops)  throws IOException{
		subTopology.setParameterClassificationThreshold(treshold);
		subTopology.setParameterSentimentClass(sentimentclass);
		subTopology.setParameterTimeSeriesGranularity(granularity);
		TopologyBuilder builder = new TopologyBuilder();
		
		 Config config = new Config();
		
        // The spout runs locally when not on HDFS and always shifts tweet times to now. It loops
        // over the data only when readLoops is above 1, so readLoops 1 gives a single pass.
        TwitterDoubleStreamSpout twitterSpout = new TwitterDoubleStreamSpout(streamId,dataPath,!runsOnHDFS,true,replaySpeedFactor,readLoops>1);
		if(filter){twitterSpout.setKeywords(keywords);}
		OutputBolt outputBolt = new OutputBolt(new File("timeseries("+sentimentclass+").out"));
		builder.setSpout("twitterStreamSpout",twitterSpout, 1).setNumTasks(1);
		// The sub-topology subscribes to the spout by component name and stream id, and returns
		// its last bolt so the output bolt can attach to it.
		SubTopologyOutput lastBolt=subTopology.createSubTopology(builder, config, "eu.valsaren.test", "twitterStreamSpout", streamId);
		// Global grouping sends the whole result stream to the single output bolt task.
		builder.setBolt("outputBolt",outputBolt,1).globalGrouping(lastBolt.getBoltName(), streamId);
		 LocalCluster cluster = new LocalCluster();
        cluster.submitTopology("TestSentimentanalysisSubTopology", config, builder.createTopology());
        
        // runs until a key is pressed
        System.in.read();
        
        
        // Reached after one byte is read from standard input; the next call submits a topology
        // under the same name.
        cluster.killTopology("TestSentimentanalysisSubTopology");
        cluster.shutdown();
	}

	public static void main(String[] args) throws Exception {
		  TestFramework tf=new TestFramework();
		  String streamId="AAPL";
		  String[] keywords={"AAPL","Apple Inc.","iphone","ipad"};
		  boolean filter=false;
		  double treshold=0.6;
		  int granularity=60;
		  double speedFactor=1.0;
		  int readLoops=1;
		  boolean runsOnTwitter=false;
		  boolean runsOnHDFS=false;
		  
		  Properties p = new Properties();
		  String curparam=null;
		  // Exactly one argument selects a properties file; any other number of arguments uses the
		  // bundled resource.
		  if (args.length==1){
			  FileInputStream is;
				  p.load(is=new FileInputStream(args[0]));
				  is.close();
		  }else{
			  p.load(TestFramework.class.getResourceAsStream("/testFrameworkConfig.properties"));
		  }
		  // curparam records the parameter being handled, so the catch below can name the one that
		  // failed to parse.
		  curparam="treshold";
		  String tresholdstr=p.getProperty("treshold", "0.6");
		  curparam="granularity";
		  String granularitystr=p.getProperty("granularity", "60");
		  curparam="speedFactor";
		  String speedFactorstr=p.getProperty("speedFactor","1.0");
		  curparam="readLoops";
		  String readLoopsstr=p.getProperty("readLoops","1");
		  curparam="runsOnTwitter";
		  String runsOnTwitterstr=p.getProperty("runsOnTwitter","false");
		  curparam="runsOnHDFS";
		  String runsOnHDFSstr=p.getProperty("runsOnHDFS","false");
		  curparam="dataPath";
		  String dataPath=p.getProperty("dataPath", "D:\\qualimaster\\soccertweets\\");
		  curparam="classifierType";
		  String classifierTypestr=p.getProperty("classifierType","SentimentAnaylsisSVMTopology");
		  try{
		  curparam="treshold";
		  treshold=Double.parseDouble(tresholdstr);
		  curparam="granularity";
		  granularity=Integer.parseInt(granularitystr);
		  curparam="speedFactor";
		  speedFactor=Double.parseDouble(speedFactorstr);
		  curparam="readLoops";
		  readLoops=Integer.parseInt(readLoopsstr);
		  // parseBoolean returns false for anything other than "true" in any case, so these two
		  // lines never reach the catch.
		  runsOnHDFS=Boolean.parseBoolean(runsOnHDFSstr);
		  runsOnTwitter=Boolean.parseBoolean(runsOnTwitterstr);
		  }catch(Exception e){
			    e.printStackTrace();
			    System.out.println("Could not pares: "+curparam);
			    return;
		  }
		  
		 
		  
		  
		  
		  // The name is compared after trimming; an unknown name ends the program before any
		  // topology runs.
		  SentimentAnaylsisTopology subTopology=null;
		  if (classifierTypestr.trim().equals("SentimentAnaylsisSentiWordNetTopology")){
			  subTopology=new SentimentAnaylsisSentiWordNetTopology();
		  }else if(classifierTypestr.trim().equals("SentimentAnaylsisSVMTopology")){
			  subTopology=new SentimentAnaylsisSVMTopology();
		  }else{
			  System.err.println("Clasifier type not known: "+classifierTypestr);
			  return;
		  }
		  
		  // With null keywords and filter false, the spout emits every tweet. The same
		  // sub-topology object is reused, with only its sentiment class changed between the two
		  // runs.
		  tf.runTopology(subTopology ,streamId,null,treshold,1,granularity,filter, dataPath,runsOnHDFS, speedFactor, readLoops);
		  tf.runTopology(subTopology ,streamId,null,treshold,0,granularity,filter, dataPath,runsOnHDFS, speedFactor, readLoops);
	}

}
